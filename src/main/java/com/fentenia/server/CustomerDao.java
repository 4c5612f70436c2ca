/*
 * Stores customers and their settings in the main database: customer rows, groups, organizations
 * with their domains, holidays, work time, notification templates, announcements, the server-wide
 * SMTP row and counts for reporting. Most methods take a fresh connection from DBUtils, close it
 * in finally, log naming and SQL errors and answer null, false, 0 or an empty list; duplicate
 * names come back as a thrown ClientException. A customer whose data source is not the local one
 * also gets its customer and group rows written to that data source, under the same ID as in the
 * main database. checkDefaultCustomer seeds customer 0 into an empty database, and
 * getCustomer(Map) picks the customer of a request.
 */
package com.fentenia.server;

import com.common.client.data.ClientException;
import com.common.client.data.SMTPSettings;
import com.common.client.data.TimeZoneData;
import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.SQL;
import com.common.server.ServerBundle;
import com.common.server.ServerUtils;
import com.common.utils.StringUtils;
import com.fentenia.data.Customer;
import com.fentenia.data.CustomerSearchCondition;
import com.fentenia.data.Domain;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.GlobalNotification;
import com.fentenia.data.Group;
import com.fentenia.data.Holiday;
import com.fentenia.data.NotificationRules;
import com.fentenia.data.Organization;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.User;
import com.fentenia.data.WorkTime;
import com.fentenia.server.mail.EmailEngine;
import com.vellelor.web.shared.Announcement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

/**
 * Relies on nextID, getProperty, setProperty, encryptPassword, decryptPassword and getRecordCount
 * from Dao; they are called below without a qualifier.
 */
public class CustomerDao extends Dao {
	static Log _logger = LogFactory.getLog(CustomerDao.class);
	
	/**
	 * Keeps one value per parameter name, the one getParameter gives, then uses the same lookup as
	 * the Map overload.
	 */
	public static Customer getCustomer(HttpServletRequest request) {
		Map<String, String> map = new HashMap<String, String>();
        Enumeration names = request.getParameterNames();
        while(names.hasMoreElements()) {
        	String key = (String) names.nextElement();
        	map.put(key, request.getParameter(key));
        }
        return getCustomer(map);
	}
	
	/**
	 * The keys are tried in a fixed order: cid, then customer, then c, then d, and customer 0 when
	 * none is present. With cid=5 and d both set, only ID 5 is looked up and the domain is
	 * ignored. A cid that is not a number throws NumberFormatException out of this method. Each
	 * lookup can give null when nothing matches.
	 */
	public static Customer getCustomer(Map<String, String> params) {
		String customerID = params.get("cid");
		String urlTail = params.get("c");
		String domain = params.get("d");
		String customer = params.get("customer");
		Customer customerObject = null;
		if(customerID != null) {
			customerObject = (DaoManager.getInstance().getCustomerDao()).getCustomer(Long.parseLong(customerID));
		} else if(customer != null) {
			customerObject = (DaoManager.getInstance().getCustomerDao()).getCustomer(customer);
		} else if(urlTail != null) {
			customerObject = (DaoManager.getInstance().getCustomerDao()).getCustomerByURL(urlTail);
		} else if(domain != null) {
			customerObject = (DaoManager.getInstance().getCustomerDao()).getCustomerByDomain(domain);
		} else {
			// return default customer
			customerObject = (DaoManager.getInstance().getCustomerDao()).getCustomer(0);
		}
		
        return customerObject;
	}
	
	/**
	 * Inserts the customer into the main database first, which assigns the ID, then copies the row
	 * into a non-local data source under that ID, and only then schedules mail checking and the
	 * ticket worker. Naming and SQL errors are logged and rethrown; the duplicate checks throw
	 * past those catches. If the copy fails, the main row stays in place.
	 */
	public Customer addCustomer(Customer customer) throws Exception {
		Connection mainConn = null;
		Connection dsConn = null;
		try {	
			mainConn = DBUtils.getConnection();
			
			customer = insertCustomer(customer, mainConn);
			// Customers in the local database keep everything in the main database, so only the
			// others get the second insert.
			if(customer != null && !DBUtils.isInLocalDB(customer.getDataSource())) {
				dsConn = DBUtils.getDataSource(customer.getDataSource()).getConnection();
				// create some places in the customer DB
				insertCustomer(customer, dsConn, false);
			}
			
			// Scheduling is keyed by the new ID, so it must follow the insert that assigns it.
			if(customer != null) {
				// update the mail checking
				EmailEngine.getInstance().scheduleCheckMail(customer.getId());
				// update the ticket worker
				TicketWorker.getInstance().update(customer.getId());
			}
		} catch(NamingException ne) {
			_logger.error("", ne);
			throw ne;
		} catch(SQLException se) {
			_logger.error("", se);
			throw se;
		} finally {
			// dsConn stays null for local customers; both closes run either way.
			DBUtils.close(mainConn, null, null);
			DBUtils.close(dsConn, null, null);
		}
		
		return customer;	
	}
	
	/**
	 * The primary insert, which assigns a new ID and seeds the notification rules and the welcome
	 * announcement.
	 */
	private Customer insertCustomer(Customer customer, Connection conn) 
	throws Exception {
		return insertCustomer(customer, conn, true);
	}
	
	/**
	 * The name and the URL tail must both be unused in the target database: a taken name throws a
	 * ClientException, and a taken URL tail throws a plain Exception with message url_used. With
	 * primary false, the ID already on the customer is reused, so the data-source copy carries the
	 * main database's ID. Categories are set up on the given connection in both cases.
	 */
	private Customer insertCustomer(Customer customer, Connection conn, boolean primary) 
	throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {	
			if(customer == null || conn == null)
				return null;
						
			// check duplicate customer names
			ps = conn.prepareStatement("SELECT CUSTOMER_ID_C FROM customer_t WHERE CUSTOMER_NAME_C=?");
			ps.setString(1, customer.getName());
			rs = ps.executeQuery();
			if(rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage("customer", customer.getName(), "Already_exists"));
			}
			
			// check unique url
			DBUtils.close(null, ps, rs);
			ps = conn.prepareStatement("SELECT CUSTOMER_ID_C FROM customer_t WHERE URL_TAIL_C=?");
			ps.setString(1, customer.getUrlTail());
			rs = ps.executeQuery();
			if(rs.next())
				throw new Exception("url_used");
			
			DBUtils.close(null, ps, rs);
			ps = conn.prepareStatement("INSERT INTO customer_t (CUSTOMER_ID_C," +
					" CUSTOMER_NAME_C, CREATE_TIME_C," +
					" DATASOURCE_C, URL_TAIL_C, validated_C, TIME_OFFSET_C," +
					" time_zone_id_c, edition_c, service_end_c," +
					" max_staff_count_c, additional_storage_c) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");		
			// Only the primary insert draws a new ID; the copy relies on the ID set here.
			if(primary) customer.setId(Dao.nextID());
			ps.setLong(1, customer.getId());
			ps.setString(2, customer.getName());
			ps.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			ps.setString(4, customer.getDataSource());
			ps.setString(5, customer.getUrlTail());
			ps.setInt(6, customer.getStatus());
			// Without time zone data, the offset is stored as 0 and the zone ID as NULL.
			ps.setInt(7, customer.getTimeZoneData() == null ? 0 : customer.getTimeZoneData().getOffset());
			ps.setString(8, customer.getTimeZoneData() == null ? null : customer.getTimeZoneData().getId());
			ps.setShort(9, customer.getEdition());
			Date deadLine = customer.getDeadLine();
			ps.setTimestamp(10, deadLine == null ? null : new java.sql.Timestamp(deadLine.getTime()));
			ps.setShort(11, customer.getMaxStaffCount());
			ps.setInt(12, customer.getAdditionalStorage());
			
			ps.executeUpdate();
			
			// initialize the default categories
			(com.common.server.CustomerDao.getInstance()).initCategories(conn, customer.getId());
			// Notification rules and the welcome announcement are written through methods that
			// open their own main-database connection, so they run once, for the primary insert
			// only.
			if(primary) {
				// assign general notification rules
				this.initNotificationRule(customer.getId());
				// add a welcome announcement
				this.addWelcomeAnnouncement(customer.getId());
			}
		} finally {
			DBUtils.close(null, ps, rs);
		}
		
		return customer;			
	}
	
	/**
	 * Updates the data-source copy first and then the main row. Naming and SQL errors are logged,
	 * not rethrown, and the argument is returned. A duplicate name or URL tail throws; when it
	 * comes from the data-source copy, the main row is left unchanged.
	 */
	public Customer updateCustomer(Customer customer) throws Exception {
		Connection mainConn = null;
		Connection dsConn = null;
		try {
			mainConn = DBUtils.getConnection();
			if(!DBUtils.isInLocalDB(customer.getDataSource())) {
				dsConn = DBUtils.getDataSource(customer.getDataSource()).getConnection();
				// update customer data in the corresponding DB
				updateCustomerRecord(customer, dsConn);
			}
			
			customer = updateCustomerRecord(customer, mainConn);
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);
			
		} finally {
			DBUtils.close(mainConn, null, null);
			DBUtils.close(dsConn, null, null);
		}
		return customer;	
	}
	
	/**
	 * The duplicate checks leave out the customer's own ID, so saving a customer under its current
	 * name or URL tail passes. Unlike the insert, this also writes HOST_C from getDomains, TITLE_C
	 * and LOGO_C. It does not change the creation time or the data source.
	 */
	private Customer updateCustomerRecord(Customer customer, Connection conn) 
	throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {	
			if(customer == null || conn == null)
				return null;
			
			// check duplicate customer names
			ps = conn.prepareStatement("SELECT CUSTOMER_ID_C FROM customer_t" +
					" WHERE CUSTOMER_NAME_C=? AND CUSTOMER_ID_C<>?");
			ps.setString(1, customer.getName());
			ps.setLong(2, customer.getId());
			rs = ps.executeQuery();
			if(rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage("customer", customer.getName(), "Already_exists"));
			}
			
			// check unique url
			ps = conn.prepareStatement("SELECT CUSTOMER_ID_C FROM customer_t" +
					" WHERE URL_TAIL_C=? AND CUSTOMER_ID_C<>?");
			ps.setString(1, customer.getUrlTail());
			ps.setLong(2, customer.getId());
			rs = ps.executeQuery();
			if(rs.next())
				throw new Exception("url_used");
			
			ps = conn.prepareStatement("UPDATE customer_t" +
					" SET CUSTOMER_NAME_C=?, URL_TAIL_C=?," +
					" TIME_OFFSET_C=?, time_zone_id_c=?," +
					" HOST_C=?, TITLE_C=?, LOGO_C=?," +
					" edition_c=?, service_end_c=? ," +
					" validated_c=?, max_staff_count_c=?, additional_storage_c=?" +
					" WHERE CUSTOMER_ID_C=?");		
			ps.setString(1, customer.getName());
			ps.setString(2, customer.getUrlTail());
			ps.setInt(3, customer.getTimeZoneData() == null ? 0 : customer.getTimeZoneData().getOffset());
			ps.setString(4, customer.getTimeZoneData() == null ? null : customer.getTimeZoneData().getId());
			ps.setString(5, customer.getDomains());
			ps.setString(6, customer.getTitle());
			ps.setString(7, customer.getLogo());
			ps.setShort(8, customer.getEdition());
			Date deadLine = customer.getDeadLine();
			ps.setTimestamp(9, deadLine == null ? null : new java.sql.Timestamp(deadLine.getTime()));
			ps.setShort(10, customer.getStatus());
			ps.setShort(11, customer.getMaxStaffCount());
			ps.setInt(12, customer.getAdditionalStorage());
			ps.setLong(13, customer.getId());
			ps.executeUpdate();
		} finally {
			DBUtils.close(null, ps, rs);
		}		
		return customer;			
	}
	
	/**
	 * Sets up the default categories through the shared customer DAO on a main-database
	 * connection; errors are only logged.
	 */
	public void initCategories(long customerID) {
		Connection conn = null;
		try {
			conn = DBUtils.getConnection();
			(com.common.server.CustomerDao.getInstance()).initCategories(conn, customerID);
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);		
		} finally {
			DBUtils.close(conn, null, null);
		}	
	}
	
	/**
	 * Builds the defaults of a new customer: a disabled rule that emails the requester when a
	 * ticket is created, plus English and Chinese templates for password reset, account
	 * registration and adding an email address. The templates go to fm_notify_t through
	 * storeGeneralNotificationRule, and the whole rule set goes to the customer's ticket DAO.
	 */
	public void initNotificationRule(long customerID) {
		NotificationRules rules = new NotificationRules();
		rules.setCustomerID(customerID);
		
		{
			TicketRule notifyRule = new TicketRule();
			notifyRule.setTrigger(TicketRule.Trigger.CREATED);
			TicketRuleAction ruleAction = new TicketRuleAction();
			ruleAction.setAction(TicketRuleAction.Action.SEND_EMAIL);
			EmailNotification email = new EmailNotification();
			email.setTo(User.REQUESTER);
			email.setSubject(ServerBundle.getMessage("Message_Subject")); 
			email.setContent(ServerBundle.getMessage("Message_Body"));
			email.setAppendValidationUrlIfNoValidated(true);
			email.setCheckInWorkTime(false);
			ruleAction.setValue(email);
			notifyRule.setTicketRuleActions(new TicketRuleAction[]{ruleAction});
			// Created disabled, so no mail is sent until the rule is turned on.
			notifyRule.setEnabled(false);
			rules.setReceived4EndUser(notifyRule);
			
			// Template maps are keyed by language code, en and zh. The same code is stored in each
			// template's lang, which storeGeneralNotificationRule writes to lang_c.
			Map<String, EmailNotification> emails = new HashMap<String, EmailNotification>();
			{
				email = new EmailNotification();
				email.setSubject(ServerBundle.getMessage("Password_Recovery"));
				email.setContent(ServerBundle.getMessage("Reset_Password"));
				email.setLang(Locale.ENGLISH.getLanguage());
				emails.put(Locale.ENGLISH.getLanguage(), email);
				
				email = new EmailNotification();
				email.setSubject(ServerBundle.getMessage("Password_Recovery"));
				email.setContent(ServerBundle.getMessage("Reset_Password"));
				email.setLang(Locale.CHINESE.getLanguage());
				emails.put(Locale.CHINESE.getLanguage(), email);
				
				/******* for reset password **********/
				rules.setResetPasswordNotifications(emails);
				
				/******* for account registration **********/
				emails = new HashMap<String, EmailNotification>();
				{
					email = new EmailNotification();
					email.setSubject(ServerBundle.getMessage("Account_Verification_Subject"));
					email.setContent(ServerBundle.getMessage("Account_Verification_Body"));
					email.setLang(Locale.ENGLISH.getLanguage());
					emails.put(Locale.ENGLISH.getLanguage(), email);
					
					email = new EmailNotification();
					email.setSubject(ServerBundle.getMessage("Account_Verification_Subject"));
					email.setContent(ServerBundle.getMessage("Account_Verification_Body"));
					email.setLang(Locale.CHINESE.getLanguage());
					emails.put(Locale.CHINESE.getLanguage(), email);
				}
				rules.setAccountRegisterNotifications(emails);
				
				/********* notification for adding a new email by users ********/
				emails = new HashMap<String, EmailNotification>();
				{
					email = new EmailNotification();
					email.setSubject(ServerBundle.getMessage("Email_Verification_Subject"));
					email.setContent(ServerBundle.getMessage("Email_Verification_Body"));
					email.setLang(Locale.ENGLISH.getLanguage());
					emails.put(Locale.ENGLISH.getLanguage(), email);
					
					email = new EmailNotification();
					email.setSubject(ServerBundle.getMessage("Email_Verification_Subject"));
					email.setContent(ServerBundle.getMessage("Email_Verification_Body"));
					email.setLang(Locale.CHINESE.getLanguage());
					emails.put(Locale.CHINESE.getLanguage(), email);
				}
				rules.setUserAddEmailNotifications(emails);
			}
		}
		
		// The general templates are stored before the full rule set is handed to the ticket DAO.
		storeGeneralNotificationRule(rules);		
		DaoManager.getInstance().getTicketDao(customerID).storeNotificationRules(rules);
	}
	
	/**
	 * Builds the server-wide notification sent when a customer is created, in English and Chinese
	 * from the account verification messages, and stores it as XML under the property
	 * global_notification.
	 */
	public void initGlobalNotification() throws NamingException, SQLException {
		GlobalNotification notification = new GlobalNotification();
		Map<String, EmailNotification> emails = new HashMap<String, EmailNotification>();
		EmailNotification email = new EmailNotification();
		email.setSubject(ServerBundle.getMessage("Account_Verification_Subject"));
		email.setContent(ServerBundle.getMessage("Account_Verification_Body"));
		email.setLang(Locale.ENGLISH.getLanguage());
		emails.put(Locale.ENGLISH.getLanguage(), email);
		
		email = new EmailNotification();
		email.setSubject(ServerBundle.getMessage("Account_Verification_Subject"));
		email.setContent(ServerBundle.getMessage("Account_Verification_Body"));
		email.setLang(Locale.CHINESE.getLanguage());
		emails.put(Locale.CHINESE.getLanguage(), email);
		notification.setCustomerCreatedNotifications(emails);
		
		setProperty("global_notification", ObjectXMLConvertor.getInstance().toXML(notification));
	}
	
	/**
	 * Writes one row per language for each template kind: type_c 0 for password reset, 1 for
	 * account registration and 2 for adding an email address. getGeneralNotifications and
	 * updateGeneralNotificationRule use the same codes. Unlike the update, none of the three maps
	 * may be null here; a null one throws NullPointerException, which is not caught.
	 */
	public void storeGeneralNotificationRule(NotificationRules rules) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			// One statement serves all three loops; each row's parameters are set and added to the
			// batch before the next row.
			ps = conn.prepareStatement("insert into fm_notify_t(type_c, lang_c, customer_id_c, subject_c, content_c) values(?,?,?,?,?)");
			Map<String, EmailNotification> emails = null;
			EmailNotification email = null;
			
			// insert notification for resetting password of users
			emails = rules.getResetPasswordNotifications();
			for(Iterator<Map.Entry<String, EmailNotification>> it=emails.entrySet().iterator(); it.hasNext();) {
				email = it.next().getValue();
				ps.setInt(1, 0);
				ps.setString(2, email.getLang());
				ps.setLong(3, rules.getCustomerID());
				ps.setString(4, email.getSubject());
				ps.setString(5, email.getContent());
				ps.addBatch();
			}
			
			emails = rules.getAccountRegisterNotifications();
			for(Iterator<Map.Entry<String, EmailNotification>> it=emails.entrySet().iterator(); it.hasNext();) {
				email = it.next().getValue();
				ps.setInt(1, 1);
				ps.setString(2, email.getLang());
				ps.setLong(3, rules.getCustomerID());
				ps.setString(4, email.getSubject());
				ps.setString(5, email.getContent());
				ps.addBatch();
			}
			
			emails = rules.getUserAddEmailNotifications();
			for(Iterator<Map.Entry<String, EmailNotification>> it=emails.entrySet().iterator(); it.hasNext();) {
				email = it.next().getValue();
				ps.setInt(1, 2);
				ps.setString(2, email.getLang());
				ps.setLong(3, rules.getCustomerID());
				ps.setString(4, email.getSubject());
				ps.setString(5, email.getContent());
				ps.addBatch();
			}
			
			// Nothing is written until here; an SQLException is logged and the method returns
			// normally.
			ps.executeBatch();
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);		
		} finally {
			DBUtils.close(conn, ps, null);
		}
		
	}
	
	/**
	 * Changes the subject and content of rows found by customer, type code and language. A null
	 * map is skipped, and a language without a stored row is not added, because an update that
	 * matches nothing inserts nothing.
	 */
	public void updateGeneralNotificationRule(NotificationRules rules) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("update fm_notify_t set subject_c=?, content_c=? where customer_id_c=? and type_c=? and lang_c=?");
			Map<String, EmailNotification> emails = null;
			EmailNotification email = null;
			
			// update notification for resetting password of users
			emails = rules.getResetPasswordNotifications();
			if(emails != null) {
				for(Iterator<Map.Entry<String, EmailNotification>> it=emails.entrySet().iterator(); it.hasNext();) {
					email = it.next().getValue();
					ps.setString(1, email.getSubject());
					ps.setString(2, email.getContent());
					ps.setLong(3, rules.getCustomerID());
					ps.setInt(4, 0);
					ps.setString(5, email.getLang());	
					ps.addBatch();
				}
			}
			
			emails = rules.getAccountRegisterNotifications();
			if(emails != null) {
				for(Iterator<Map.Entry<String, EmailNotification>> it=emails.entrySet().iterator(); it.hasNext();) {
					email = it.next().getValue();
					ps.setString(1, email.getSubject());
					ps.setString(2, email.getContent());
					ps.setLong(3, rules.getCustomerID());
					ps.setInt(4, 1);
					ps.setString(5, email.getLang());
					ps.addBatch();
				}
			}
			
			emails = rules.getUserAddEmailNotifications();
			if(emails != null) {
				for(Iterator<Map.Entry<String, EmailNotification>> it=emails.entrySet().iterator(); it.hasNext();) {
					email = it.next().getValue();
					ps.setString(1, email.getSubject());
					ps.setString(2, email.getContent());
					ps.setLong(3, rules.getCustomerID());
					ps.setInt(4, 2);
					ps.setString(5, email.getLang());
					ps.addBatch();
				}
			}
			
			ps.executeBatch();
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);	
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}
	
	/**
	 * Returns the templates of one type code keyed by language: an empty map when the customer has
	 * none, and null on an error. If two rows share a language, the one read later wins.
	 */
	public Map<String, EmailNotification> getGeneralNotifications(long customerID, int type) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT * from fm_notify_t where customer_id_c=? and type_c=?");
			ps.setLong(1, customerID);
			ps.setInt(2, type);
			rs = ps.executeQuery();
			
			Map<String, EmailNotification> emails = new HashMap<String, EmailNotification>();
			EmailNotification email = null;
			while(rs.next()) {
				email = new EmailNotification();
				email.setLang(rs.getString("lang_c"));
				email.setSubject(rs.getString("subject_c"));
				email.setContent(rs.getString("content_c"));
				
				emails.put(email.getLang(), email);
			}
			return emails;
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);		
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return null;		
	}
	
	/**
	 * Reads one customer by ID, giving null when there is no such row or on an error. This is the
	 * fullest of the lookups: it also reads time zone, edition, storage use, password level,
	 * service end and staff limit.
	 */
	public Customer getCustomer(long customerID) {
		Connection conn = null;
		PreparedStatement ps = null;
		Customer customer = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT CUSTOMER_ID_C, CUSTOMER_NAME_C, CREATE_TIME_C," +
					" DATASOURCE_C, URL_TAIL_C, validated_C, TIME_OFFSET_C," +
					" time_zone_id_c, HOST_C, TITLE_C, LOGO_C," +
					" wblist_type_c, edition_c, password_level_c, disk_used_c," +
					" service_end_c, max_staff_count_c," +
					" additional_storage_c" +
					" FROM customer_t" +
					" WHERE CUSTOMER_ID_C=?");
			ps.setLong(1, customerID);
			rs = ps.executeQuery();
			while(rs.next()) {
				customer = new Customer();
				customer.setId(rs.getLong("CUSTOMER_ID_C"));
				customer.setName(rs.getString("CUSTOMER_NAME_C"));
				customer.setCreateTime(rs.getDate("CREATE_TIME_C"));
				customer.setDataSource(rs.getString("DATASOURCE_C"));
				customer.setUrlTail(rs.getString("URL_TAIL_C"));
				customer.setStatus(rs.getShort("validated_C"));
				TimeZoneData data = new TimeZoneData();
				data.setOffset(rs.getInt("time_offset_c"));
				data.setId(rs.getString("time_zone_id_c"));
				customer.setTimeZoneData(data);
				customer.setDomains(rs.getString("HOST_C"));
				customer.setTitle(rs.getString("TITLE_C"));
				customer.setLogo(rs.getString("LOGO_C"));
				customer.setWBListType(rs.getInt("wblist_type_c"));
				customer.setEdition(rs.getShort("edition_c"));
				customer.setPasswordPolicy(rs.getShort("password_level_c"));
				customer.setUsedStorage(rs.getLong("disk_used_c"));
				customer.setDeadLine(rs.getDate("service_end_c"));
				customer.setMaxStaffCount(rs.getShort("max_staff_count_c"));
				customer.setAdditionalStorage(rs.getShort("additional_storage_c"));
				break;
			}		
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);
			
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return customer;
	}
	
	/**
	 * Matches a customer by name or, when StringUtils.isDigit accepts the text, by the number it
	 * spells. With 42, a customer named 42 or one with ID 42 can match, and the first row returned
	 * wins. Text that isDigit accepts but that is too large for a long leaves the ID at -1. This
	 * lookup reads no time zone, edition, storage or service end.
	 */
	public Customer getCustomer(String customerName) {
		Connection conn = null;
		PreparedStatement ps = null;
		Customer customer = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			
			long customerID = -1;
			try {
				if(StringUtils.isDigit(customerName)) customerID = Long.parseLong(customerName);
			} catch(NumberFormatException nfe) {
				// not a numeric id, match by name only
			}
			
			ps = conn.prepareStatement("SELECT CUSTOMER_ID_C, CUSTOMER_NAME_C, CREATE_TIME_C," +
					" DATASOURCE_C, URL_TAIL_C, validated_C, HOST_C, TITLE_C, LOGO_C, password_level_c," +
					" max_staff_count_c, additional_storage_c" +
					"  FROM customer_t WHERE CUSTOMER_NAME_C=? OR CUSTOMER_ID_C=?");
			ps.setString(1, customerName);
			ps.setLong(2, customerID);
			rs = ps.executeQuery();
			while(rs.next()) {
				customer = new Customer();
				customer.setId(rs.getLong("CUSTOMER_ID_C"));
				customer.setName(rs.getString("CUSTOMER_NAME_C"));
				customer.setCreateTime(rs.getDate("CREATE_TIME_C"));
				customer.setDataSource(rs.getString("DATASOURCE_C"));
				customer.setUrlTail(rs.getString("URL_TAIL_C"));
				customer.setStatus(rs.getShort("validated_C"));
				customer.setDomains(rs.getString("HOST_C"));
				customer.setTitle(rs.getString("TITLE_C"));
				customer.setLogo(rs.getString("LOGO_C"));
				customer.setPasswordPolicy(rs.getShort("password_level_c"));
				customer.setMaxStaffCount(rs.getShort("max_staff_count_c"));
				customer.setAdditionalStorage(rs.getShort("additional_storage_c"));
				break;
			}		
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);
			
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return customer;
	}
	
	/**
	 * Saves the group where the customer keeps its data: customer 0 and local customers in the
	 * main database, others only in their data source. The group is returned even after a logged
	 * error.
	 */
	public Group addGroup(Group group) {
		Connection mainConn = null;
		Connection dsConn = null;
		try {	
			Customer customer = getCustomer(group.getCustomerID());
			if(customer.getId() == 0 || DBUtils.isInLocalDB(customer.getDataSource())) {
				mainConn = DBUtils.getConnection();
				return saveGroup(group, mainConn);
			} else {
				dsConn = DBUtils.getDataSource(customer.getDataSource()).getConnection();
				return this.saveGroup(group, dsConn);
			}
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);		
		} finally {
			DBUtils.close(mainConn, null, null);
			DBUtils.close(dsConn, null, null);
		}
		
		return group;	
	}
	
	/**
	 * A group ID of -1 means new. If the customer already has a group of that name, its ID is
	 * copied into the group and nothing is inserted; otherwise a new ID is drawn and a row
	 * inserted. Any other ID is updated by name, and inserted under that ID when no row was
	 * updated. SQL errors are logged and the group is returned as it stands.
	 */
	private Group saveGroup(Group group, Connection conn) {
		PreparedStatement ps = null;
		try {
			if(group.getID() == -1) {
				ps = conn.prepareStatement("SELECT ID_C FROM fm_group" +
						" WHERE name_c=? AND CUSTOMER_ID_C=?");
				ps.setString(1, group.getName());
				ps.setLong(2, group.getCustomerID());
				ResultSet rs = ps.executeQuery();
				if(rs.next()) {
					// the name with the same customer already exists
					group.setID(rs.getLong("ID_C"));
					return group;
				}
				
				group.setID(Dao.nextID());
				ps = conn.prepareStatement("INSERT INTO fm_group (ID_C," +
						" CUSTOMER_ID_C, NAME_C) " +
						"VALUES(?,?,?)");
				ps.setLong(1, group.getID());
				ps.setLong(2, group.getCustomerID());
				ps.setString(3, group.getName());
				ps.executeUpdate();
			} else {
				ps = conn.prepareStatement("UPDATE fm_group SET NAME_C=? WHERE ID_C=?");
				ps.setString(1, group.getName());
				ps.setLong(2, group.getID());
				int rows = ps.executeUpdate();
				// Zero updated rows mean the ID is not in this database, so the row is created
				// with the caller's ID.
				if(rows != 1) {
					// the given group id does not exist
					// add the group record
					ps = conn.prepareStatement("INSERT INTO fm_group (ID_C," +
							" CUSTOMER_ID_C, NAME_C) " +
							"VALUES(?,?,?)");
					ps.setLong(1, group.getID());
					ps.setLong(2, group.getCustomerID());
					ps.setString(3, group.getName());
					ps.executeUpdate();
				}
			}
		} catch(SQLException se) {
			_logger.error("sql error", se);
		} finally {
			DBUtils.close(null, ps, null);
		}
		return group;	
	}	
	
	/**
	 * Looks the group up in the main database only; null when it is missing or on an error.
	 */
	public Group getGroup(long groupID) {
		Connection c = null;
		try {
			c = DBUtils.getConnection();
			return getGroup(groupID, c);
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(c, null, null);
		}
		
		return null;
	}
	
	/**
	 * The caller owns the connection; only the statement and result are closed here. Null when no
	 * group has that ID.
	 */
	public Group getGroup(long groupID, Connection conn) throws SQLException {
		if(conn == null)
			throw new NullPointerException("connection null");
		
		StringBuilder sb = new StringBuilder();
		sb.append("select customer_id_c, name_c from fm_group where id_c=?");
		PreparedStatement ps= conn.prepareStatement(sb.toString());
		ResultSet rs = null;
		try {
			ps.setLong(1, groupID);
			rs = ps.executeQuery();
			while(rs.next()) {
				Group group = new Group();
				group.setID(groupID);
				group.setCustomerID(rs.getLong("customer_id_c"));
				group.setName(rs.getString("name_c"));
				return group;
			}
		} finally {
			DBUtils.close(null, ps, rs);
		}
		return null;
	}
	
	/**
	 * Picks the database the way addGroup does, always reading customer 0 from the main one, and
	 * lists every group of the customer. The customer ID is written into the SQL text as a number.
	 * After an error, the list holds what was read so far.
	 */
	public ArrayList<Group> getGroups(long customerID) {
		Connection mainConn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<Group> groups = new ArrayList<Group>();
		try {
			if(customerID != 0) {
				Customer customer = getCustomer(customerID);
				if(DBUtils.isInLocalDB(customer.getDataSource())) {
					mainConn = DBUtils.getConnection();
				} else {
					mainConn = DBUtils.getDataSource(customer.getDataSource()).getConnection();
				}
			} else {
				mainConn = DBUtils.getConnection();
			}
			ps = mainConn.prepareStatement("SELECT g.ID_C, g.NAME_C FROM fm_group g" +
					" WHERE g.CUSTOMER_ID_C=" + customerID);
			rs = ps.executeQuery();
			while(rs.next()) {
				Group g = new Group();
				g.setID(rs.getLong("ID_C"));
				g.setCustomerID(customerID);
				g.setName(rs.getString("NAME_C"));
				groups.add(g);
			}
		} catch(SQLException e) {
			_logger.error("", e);
		} catch(NamingException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(mainConn, ps, rs);
		}
		
		return groups;
	}
	
	/**
	 * Counts and lists the customer's groups whose name contains the query parameter, compared in
	 * lower case; for example, query Sup matches Support. Only the query key of params is read,
	 * and every matching group is added with no paging. With no query, every group of the customer
	 * counts.
	 */
	public int getGroups(long customerID, Map<String, String> params, List<Group> groups) {
		int count = 0;
		Connection mainConn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {	
			if(customerID != 0) {
				Customer customer = getCustomer(customerID);
				if(DBUtils.isInLocalDB(customer.getDataSource())) {
					mainConn = DBUtils.getConnection();
				} else {
					mainConn = DBUtils.getDataSource(customer.getDataSource()).getConnection();
				}
			} else {
				mainConn = DBUtils.getConnection();
			}
			
			String query = params.get("query");
			
			// query the total number of table rows first
			StringBuilder scountSQL = new StringBuilder("SELECT COUNT(ID_C) AS CNT" +
					" FROM fm_group" +
					" WHERE CUSTOMER_ID_C=").append(customerID);
			if(query != null) {
				query = query.toLowerCase();
				scountSQL.append("  AND LOWER(NAME_C) LIKE ?");
			}
			ps = mainConn.prepareStatement(scountSQL.toString());
			if(query != null) {
				ps.setString(1, "%" + query + "%");
			}
			rs = ps.executeQuery();
			if(rs.next()) {
				count = rs.getInt("CNT");
			}
			
			// No matching group, so the list is left untouched.
			if(count == 0)
				return count;
			
			StringBuilder sb = new StringBuilder("SELECT g.ID_C, g.NAME_C" +
					" FROM fm_group g" +
					" WHERE g.CUSTOMER_ID_C=").append(customerID);
			if(query != null) {
				sb.append(" AND LOWER(g.NAME_C) LIKE ?");
			}
			DBUtils.close(null, ps, rs);
			ps = mainConn.prepareStatement(sb.toString());
			if(query != null) {
				ps.setString(1, "%" + query + "%");
			}
			
			rs = ps.executeQuery();
			while(rs.next()) {
				Group g = new Group();
				g.setID(rs.getLong("ID_C"));
				g.setCustomerID(customerID);
				g.setName(rs.getString("NAME_C"));
				groups.add(g);
			}
		} catch(SQLException e) {
			_logger.error("", e);
		} catch(NamingException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(mainConn, ps, rs);
		}
		
		return count;
	}
	
	/**
	 * Finds the owning customer from the first ID only, so all IDs must belong to one customer; a
	 * customer ID of 0 or below skips the data source. For a customer with its own data source,
	 * the rows are deleted there first, but the result reports only the main-database delete. An
	 * empty list throws IndexOutOfBoundsException, which is not caught.
	 */
	public boolean deleteGroups(List<Long> groupIDs) {
		Connection mainConn = null;
		Connection dsConn = null;
		try {
			mainConn = DBUtils.getConnection();
			PreparedStatement ps = mainConn.prepareStatement("SELECT CUSTOMER_ID_C FROM fm_group" +
					" WHERE ID_C=?");
			ps.setLong(1, groupIDs.get(0));
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				long customerID = rs.getLong("CUSTOMER_ID_C");
				if(customerID <= 0) 
					break;
				Customer c = getCustomer(customerID);
				if(!DBUtils.isInLocalDB(c.getDataSource())) {
					dsConn = DBUtils.getDataSource(c.getDataSource()).getConnection();
					deleteGroupRows(groupIDs, dsConn);
				}
				break;
			}
			
			return deleteGroupRows(groupIDs, mainConn);
		} catch(NamingException ne) {
			_logger.error("", ne);
			return false;
		} catch(SQLException se) {
			_logger.error("", se);
			return false;	
		} finally {
			DBUtils.close(mainConn, null, null);
			DBUtils.close(dsConn, null, null);
		}		
	}
	
	/**
	 * Deletes by a chain of ID tests; IDs 3 and 7 give ID_C=3 OR ID_C=7. True when at least one
	 * row was deleted.
	 */
	private boolean deleteGroupRows(List<Long> groupIDs, Connection conn) {
		// delete the specified group in the corresponding database
		PreparedStatement ps = null;
		try {
			StringBuilder sql = new StringBuilder("DELETE FROM fm_group" +
					" WHERE ");
			int size = groupIDs.size();
			for(int i = 0; i < size; i++) {
				sql.append("ID_C=").append(groupIDs.get(i));
				if(i < size - 1) sql.append(" OR ");
			}
			ps = conn.prepareStatement(sql.toString());
			return ps.executeUpdate() > 0;
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(null, ps, null);
		}
		return false;
	}
	
	/**
	 * Reads the start and limit parameters, which must hold numbers; a missing or bad one throws
	 * NumberFormatException out of the method. Customer 0 is left out of both the count and the
	 * list. The page query first groups customers with their user count, pages that, and only then
	 * joins tickets with mark_c 0. So the page counts customers, not joined rows, and tickets are
	 * counted only for the page.
	 */
	public int getCustomers(Map<String, String> params, List<Customer> customers, CustomerSearchCondition condition) {
		int count = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {	
			int start = Integer.parseInt(params.get("start"));
			int limit = Integer.parseInt(params.get("limit"));
			conn = DBUtils.getConnection();
			// query the total number of table rows first
			StringBuilder scountSQL = new StringBuilder("SELECT COUNT(CUSTOMER_ID_C) AS CNT" +
					" FROM customer_t" +
					" WHERE CUSTOMER_ID_C>0");
			if(condition == null) {
				ps = conn.prepareStatement(scountSQL.toString());
			} else {
				// The count uses the same filter text and binding order as the page query, so both
				// agree.
				ps = conn.prepareStatement(appendSearchFilter(condition, scountSQL).toString());
				int order = 1;
				if(condition.getName() != null) {
					ps.setString(order++, "%" + condition.getName() + "%");
				}
				if(condition.getStartDate() != null) {
					ps.setTimestamp(order++, new Timestamp(condition.getStartDate().getTime()));
				}
				if(condition.getEndDate() != null) {
					// Last placeholder, so no increment.
					ps.setTimestamp(order, new Timestamp(condition.getEndDate().getTime()));
				}
			}
			rs = ps.executeQuery();
			if(rs.next()) {
				count = rs.getInt("CNT");
			}
			
			if(count == 0)
				return count;
			
			StringBuilder sb = new StringBuilder();
			StringBuilder subSQL = new StringBuilder();
			subSQL.append("SELECT ");
			// Over a LEFT JOIN, COUNT gives 0 users for a customer without any, because NULL names
			// are not counted.
			subSQL.append(" c.CUSTOMER_ID_C, c.CUSTOMER_NAME_C, COUNT(u.NAME_C) AS UNUM," +
					" c.CREATE_TIME_C, c.URL_TAIL_C, c.validated_C, c.TIME_OFFSET_C," +
					" c.time_zone_id_c, c.HOST_C, c.TITLE_C, c.LOGO_C," +
					" c.wblist_type_c," +
					" c.disk_used_c," +
					" c.edition_c, c.service_end_c," +
					" c.max_staff_count_c, c.additional_storage_c ");
			subSQL.append("FROM customer_t c ");
			subSQL.append("LEFT JOIN user_t u ON u.CUSTOMER_ID_C=c.CUSTOMER_ID_C ");
			subSQL.append("WHERE c.CUSTOMER_ID_C>0 ");
			if(condition != null) {
				subSQL = appendSearchFilter(condition, subSQL);
			}
			subSQL.append("GROUP BY c.CUSTOMER_ID_C, c.CUSTOMER_NAME_C, c.CREATE_TIME_C," +
					" c.URL_TAIL_C, c.validated_C, c.TIME_OFFSET_C," +
					" c.time_zone_id_c, c.HOST_C, c.TITLE_C, c.LOGO_C," +
					" c.wblist_type_c, c.disk_used_c," +
					" c.edition_c, c.service_end_c, c.max_staff_count_c, c.additional_storage_c ");
			
			sb.append("SELECT tmp.CUSTOMER_ID_C, tmp.UNUM, tmp.CUSTOMER_NAME_C, tmp.CREATE_TIME_C," +
					" tmp.URL_TAIL_C, tmp.validated_C, tmp.TIME_OFFSET_C," +
					" tmp.time_zone_id_c, COUNT(t.ID_C) AS TNUM, tmp.HOST_C, tmp.TITLE_C," +
					" tmp.LOGO_C, tmp.wblist_type_c, tmp.disk_used_c," +
					" tmp.edition_c, tmp.service_end_c, tmp.max_staff_count_c," +
					" tmp.additional_storage_c ");
			sb.append("FROM (");
			// Paging wraps the grouped inner query.
			sb.append(SQL.getInstance().getPagingSQL(subSQL.toString(), start, limit));
			sb.append(") tmp ");
			// Only tickets with mark_c 0 are counted; the LEFT JOIN keeps customers without such
			// tickets, with a count of 0.
			sb.append("LEFT JOIN fm_ticket t ON (tmp.CUSTOMER_ID_C=t.CUSTOMER_ID_C and t.mark_c=").append(0).append(") ");
			sb.append("GROUP BY tmp.CUSTOMER_ID_C, tmp.UNUM, tmp.CUSTOMER_NAME_C, tmp.CREATE_TIME_C," +
					" tmp.URL_TAIL_C, tmp.validated_C, tmp.TIME_OFFSET_C," +
					" tmp.time_zone_id_c, tmp.HOST_C, tmp.TITLE_C, tmp.LOGO_C," +
					" tmp.wblist_type_c, tmp.disk_used_c," +
					" tmp.edition_c, tmp.service_end_c, tmp.max_staff_count_c, tmp.additional_storage_c ");
			DBUtils.close(null, ps, rs);
			ps = conn.prepareStatement(sb.toString());
			
			// The filter placeholders sit only in the inner query, in the same order as in the
			// count, so they are bound the same way.
			if(condition != null) {
				int order = 1;
				if(condition.getName() != null) {
					ps.setString(order++, "%" + condition.getName() + "%");
				}
				if(condition.getStartDate() != null) {
					ps.setTimestamp(order++, new Timestamp(condition.getStartDate().getTime()));
				}
				if(condition.getEndDate() != null) {
					ps.setTimestamp(order, new Timestamp(condition.getEndDate().getTime()));
				}
			}

			rs = ps.executeQuery();
			while(rs.next()) {
				Customer customer = new Customer();
				customer.setId(rs.getLong("CUSTOMER_ID_C"));
				customer.setName(rs.getString("CUSTOMER_NAME_C"));
				customer.setNumUsers(rs.getInt("UNUM"));
				customer.setNumTickets(rs.getInt("TNUM"));
				customer.setCreateTime(rs.getTimestamp("CREATE_TIME_C"));
				customer.setUrlTail(rs.getString("URL_TAIL_C"));
				customer.setStatus(rs.getShort("validated_C"));
				TimeZoneData data = new TimeZoneData();
				data.setId(rs.getString("time_zone_id_c"));
				data.setOffset(rs.getInt("TIME_OFFSET_C"));
				customer.setTimeZoneData(data);
				customer.setDomains(rs.getString("HOST_C"));
				customer.setTitle(rs.getString("TITLE_C"));
				customer.setLogo(rs.getString("LOGO_C"));
				customer.setWBListType(rs.getInt("wblist_type_c"));
				customer.setUsedStorage(rs.getLong("disk_used_c"));
				customer.setEdition(rs.getShort("edition_c"));
				customer.setDeadLine(rs.getTimestamp("service_end_c"));
				customer.setMaxStaffCount(rs.getShort("max_staff_count_c"));
				customer.setAdditionalStorage(rs.getInt("additional_storage_c"));
				customers.add(customer);
			}
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);	
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return count;
	}
	
	/**
	 * Adds one condition for each filter that is set, in the fixed order name, start, end, which
	 * is the order the callers bind. The name is matched with LIKE and the callers wrap it in %;
	 * both date bounds are inclusive.
	 */
	private StringBuilder appendSearchFilter(CustomerSearchCondition condition, StringBuilder sql) {
		if(condition == null) {
			return sql;
		}
		
		if(condition.getName() != null) {
			sql.append(" AND CUSTOMER_NAME_C LIKE ?");
		}
		if(condition.getStartDate() != null)
			sql.append(" AND CREATE_TIME_C>=?");
		if(condition.getEndDate() != null) 
			sql.append(" AND CREATE_TIME_C<=?");
		
		return sql;
	}
	
	/**
	 * True only when exactly one customer row was removed. The SMTP rows and the customer's files
	 * are deleted after that whatever the count was.
	 */
	public boolean deleteCustomer(Customer customer) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("DELETE FROM customer_t WHERE CUSTOMER_ID_C=?");
			ps.setLong(1, customer.getId());
			boolean ok = ps.executeUpdate() == 1;
			
			// delete the customer related data
			deleteCustomerRelatedData(customer.getId(), conn);
			return ok;
		} catch(NamingException ne) {
			_logger.error("", ne);
			return false;
		} catch(SQLException se) {
			_logger.error("", se);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}
	
	/**
	 * Errors here are logged and do not change the result of deleteCustomer.
	 */
	private void deleteCustomerRelatedData(long customerID, Connection conn) {
		try {
			// delete smtp data
			PreparedStatement ps = conn.prepareStatement("delete from fm_smtp_t where customer_id_c=?");
			ps.setLong(1, customerID);
			ps.executeUpdate();
			
			// delete the customer's files
			TicketFile.deleteCustomerFiles(customerID);
		} catch(SQLException e) {
			_logger.error("", e);
		}
	}
	
	/**
	 * Errors propagate to the caller, unlike most methods here.
	 */
	public void setCheckInterval(int interval, long customerID) 
	throws NamingException, SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("UPDATE customer_t SET mail_check_interval_c=?" +
					" WHERE customer_id_c=?");
			ps.setInt(1, interval);
			ps.setLong(2, customerID);
			ps.executeUpdate();
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}
	
	/**
	 * -1 when the customer row does not exist; errors propagate.
	 */
	public int getCheckInterval(long customerID) throws NamingException, SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT mail_check_interval_c FROM customer_t" +
					" WHERE customer_id_c=?");
			ps.setLong(1, customerID);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				return rs.getInt("mail_check_interval_c");
			}
			
			return -1; // not determined
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}
	
	/**
	 * Reads the server-wide SMTP row, customer 0 with ID 0, and decrypts the stored password. Null
	 * when that row is missing or on an error.
	 */
	public SMTPSettings getPrimarySMTP() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		SMTPSettings smtp = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT * FROM fm_smtp_t WHERE CUSTOMER_ID_C=0 AND ID_C=0");
			rs = ps.executeQuery();
			while(rs.next()) {
				smtp = new SMTPSettings();
				smtp.setHost(rs.getString("server_c"));
				smtp.setPort(rs.getInt("port_c"));
				smtp.setFrom(rs.getString("from_c"));
				smtp.setUsername(rs.getString("username_c"));
				smtp.setPassword(decryptPassword(rs.getString("password_c"), "CustomerDao.getPrimarySMTP"));
				smtp.setSecure(rs.getBoolean("secure_c"));
				smtp.setCustomerID(rs.getLong("customer_id_c"));
				smtp.setId(0l);
				break;
			}
		} catch(SQLException e) {
			_logger.error("", e);
		} catch(NamingException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return smtp;
	}
	
	/**
	 * Always writes the customer 0, ID 0 row, whatever customer or ID the settings carry, and
	 * encrypts the password first. True once the update ran without error, even if no row matched;
	 * false after an error.
	 */
	public boolean updateSMTP(SMTPSettings smtp) {
		Connection conn = null;
		PreparedStatement ps = null;
		boolean bChanged = false;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("UPDATE fm_smtp_t" +
					" SET port_c=?, password_c=?," +
					" FROM_C=?," +
					" secure_c=?," +
					" SERVER_C=?, USERNAME_C=?" +
					" WHERE CUSTOMER_ID_C=? AND ID_C=?");
			ps.setInt(1, smtp.getPort());
			ps.setString(2, encryptPassword(smtp.getPassword()));
			ps.setString(3, smtp.getFrom());
			ps.setBoolean(4, smtp.isSecure());
			ps.setString(5, smtp.getHost());
			ps.setString(6, smtp.getUsername());
			ps.setLong(7, 0);
			ps.setLong(8, 0);
			ps.executeUpdate();
			return true;
		} catch(SQLException e) {
			_logger.error("", e);
		} catch(NamingException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		
		return bChanged;
	}
	
	/**
	 * 30 minutes when the property is unset; a stored value that is not a number throws
	 * NumberFormatException.
	 */
	public int getSessionTimeout() throws NamingException, SQLException {
		String value = getProperty("session.timeout");
		return value == null ? 30 /* default to 30 minutes */ : Integer.parseInt(value);
	}

	public void setSessionTimeout(int value) throws NamingException, SQLException{
		setProperty("session.timeout", value + "");
	}
	
	/**
	 * Counts work minutes between two times using the customer's WorkTime: the rest of the start
	 * day from the start time, the end day up to the end time, and each full day in between.
	 * Holidays are not taken into account. With Monday to Friday 09:00 to 17:00, Monday 16:00 to
	 * Wednesday 10:00 gives 60 + 60 + 480 = 600.
	 */
	public long getTotalWorkMinutes(long customerID, Date start, Date end) {
		int minutes = 0;
		Calendar calStart = Calendar.getInstance();
		WorkTime wt = this.getWorkTime(customerID);
		calStart.setTime(start);
		// Reversed arguments are swapped, so both orders give the same result.
		if(calStart.getTime().after(end)) {
			return this.getTotalWorkMinutes(customerID, end, start);
		}
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(end);
		int startYear = calStart.get(Calendar.YEAR);
		int startMonth = calStart.get(Calendar.MONTH);
		int startWeek = calStart.get(Calendar.WEEK_OF_YEAR);
		int startDayInYear = calStart.get(Calendar.DAY_OF_YEAR);
		int startDayInWeek = calStart.get(Calendar.DAY_OF_WEEK);
		int startHour = calStart.get(Calendar.HOUR_OF_DAY);
		int startMin = calStart.get(Calendar.MINUTE);
		
		int endYear = calEnd.get(Calendar.YEAR);
		int endMonth = calEnd.get(Calendar.MONTH);
		int endWeek = calEnd.get(Calendar.WEEK_OF_YEAR);
		int endDayInYear = calEnd.get(Calendar.DAY_OF_YEAR);
		int endDayInWeek = calEnd.get(Calendar.DAY_OF_WEEK);
		int endHour = calEnd.get(Calendar.HOUR_OF_DAY);
		int endMin = calEnd.get(Calendar.MINUTE);
		
		// The start day adds its work minutes after the start time: 480 - 60 = 420 for 10:00 on a
		// 09:00 to 17:00 day.
		if(wt.getWorkDayTime(startDayInWeek) != null) {
			minutes += (wt.getWorkDayTime(startDayInWeek).getTotalMinutes() - wt.getWorkDayTime(startDayInWeek).getTotalMinutes(startHour, startMin));
		}
		// Any differing calendar field means the two times fall on different days.
		if(startYear != endYear || startMonth != endMonth || startWeek != endWeek || startDayInYear != endDayInYear || startDayInWeek != endDayInWeek) {
			// check the end day
			if(wt.getWorkDayTime(endDayInWeek) != null) {
				minutes += wt.getWorkDayTime(endDayInWeek).getTotalMinutes(endHour, endMin);
			}
			// check days between
			calStart.set(Calendar.DAY_OF_YEAR, startDayInYear+1);
			calStart.set(Calendar.HOUR_OF_DAY, 0);
			calStart.set(Calendar.MINUTE, 0);
			calStart.set(Calendar.SECOND, 0);
			calStart.set(Calendar.MILLISECOND, 0);
			calEnd.set(Calendar.HOUR_OF_DAY, 0);
			calEnd.set(Calendar.MINUTE, 0);
			calEnd.set(Calendar.SECOND, 0);
			calEnd.set(Calendar.MILLISECOND, 0);
			
			int count = 0;
			while(calStart.before(calEnd)) {
				count++;
				// At most 199 days in between are counted; longer spans stop there.
				if(count >= 200) break; // safety limit on the number of days
				
				WorkTime.WorkDayTime dayTime = wt.getWorkDayTime(calStart.get(Calendar.DAY_OF_WEEK));
				if(dayTime != null) {
					minutes += dayTime.getTotalMinutes();
				}
				
				calStart.set(Calendar.DAY_OF_YEAR, calStart.get(Calendar.DAY_OF_YEAR)+1);
			}
		} else if(wt.getWorkDayTime(endDayInWeek) != null) {
			// the same day: up to end, not to the end of the work day
			minutes -= wt.getWorkDayTime(endDayInWeek).getTotalMinutes() - wt.getWorkDayTime(endDayInWeek).getTotalMinutes(endHour, endMin);
		}
		
		return minutes;
	}
	
	/**
	 * Null arguments give false. The day and time come from a Calendar in the JVM's default time
	 * zone. The span's end is excluded, so 17:00 is outside a 09:00 to 17:00 day.
	 */
	public static boolean inWorkTime(WorkTime wt, Date date) {
		if(wt == null || date == null)
			return false;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int dayInWeek = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		
		return wt.getWorkDayTime(dayInWeek) != null && wt.getWorkDayTime(dayInWeek).inPeriod(hour, min);		
	}
	
	/**
	 * Parses the customer's stored text. A NULL column or a missing customer row gives the Monday
	 * to Friday 09:00 to 17:00 default. Null is returned only after an error.
	 */
	public WorkTime getWorkTime(long customerID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select work_time_c from customer_t where customer_id_c=?");
			ps.setLong(1, customerID);
			rs = ps.executeQuery();
			
			if(rs.next()) {
				String text = rs.getString("work_time_c");
				WorkTime wt = new WorkTime();
				if(text != null) {
					wt.setWorkTime(text);
					return wt;
				} else {
					wt = new WorkTime();
					wt.resetWorkTime();
					return wt;
				}
			}
			
			// fall back to the default work time
			WorkTime wt = new WorkTime();
			wt.resetWorkTime();
			return wt;
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return null;
	}
	
	/**
	 * Stores the text form from WorkTime.toString, e.g. 2=08:30-12:00 for Monday 08:30 to noon,
	 * which getWorkTime parses back. Null after an error; otherwise the argument, whether or not a
	 * row was updated.
	 */
	public WorkTime saveWorkTime(long customerID, WorkTime workTime) {
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("update customer_t set work_time_c=?" +
					" where customer_id_c=?");
			ps.setString(1, workTime.toString());
			ps.setLong(2, customerID);
			ps.executeUpdate();
		} catch(NamingException e) {
			_logger.error("", e);
			return null;
		} catch(SQLException e) {
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return workTime;
	}
	
	/**
	 * Compares calendar days in the JVM's default time zone. A non-repeating holiday must match
	 * year, month and day; a repeating one only month and day, in any year. A null holiday gives
	 * false.
	 */
	public static boolean inHoliday(Holiday holiday, Date date) {
		if(holiday == null) return false;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(holiday.getDate());
		int hYear = cal.get(Calendar.YEAR);
		int hMonth = cal.get(Calendar.MONTH);
		int hDay = cal.get(Calendar.DAY_OF_MONTH);
		if(!holiday.isRepeat() && year == hYear && month == hMonth && day == hDay) {
			return true;
		} else if(holiday.isRepeat() && month == hMonth && day == hDay) {
			return true;
		}
		return false;
	}
	
	/**
	 * repeat_c holds 1 for a repeating holiday; any other value reads as not repeating.
	 */
	public List<Holiday> getHolidays(long customerID) {
		List<Holiday> holidays = new ArrayList<Holiday>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select id_c, date_c, description_c, repeat_c" +
					" from fm_holiday" +
					" where customer_id_c=?");
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, customerID);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				Holiday h = new Holiday();
				h.setId(rs.getLong("id_c"));
				h.setDate(rs.getDate("date_c"));
				h.setDescription(rs.getString("description_c"));
				h.setRepeat(rs.getInt("repeat_c") == 1);
				holidays.add(h);
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return holidays;
	}
	
	/**
	 * One holiday per customer and date: an existing one throws a ClientException naming the date,
	 * which is not caught here. The ID is drawn only after that check and is set on the argument.
	 * Naming and SQL errors give null.
	 */
	public Holiday addHoliday(long customerID, Holiday holiday) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select id_c from fm_holiday" +
					" where customer_id_c=? and date_c=?");
			ps.setLong(1, customerID);
			ps.setDate(2, new java.sql.Date(holiday.getDate().getTime()));
			rs = ps.executeQuery();
			while(rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage("holiday", new java.sql.Date(holiday.getDate().getTime()).toString(), "Already_exists"));
			}
			
			holiday.setId(nextID());
			ps = conn.prepareStatement("insert into fm_holiday" +
					" (id_c, customer_id_c, date_c, description_c, repeat_c)" +
					" values(?,?,?,?,?)");
			ps.setLong(1, holiday.getId());
			ps.setLong(2, customerID);
			ps.setDate(3, new java.sql.Date(holiday.getDate().getTime()));
			ps.setString(4, holiday.getDescription());
			ps.setInt(5, holiday.isRepeat() ? 1 : 0);
			ps.executeUpdate();
		} catch(NamingException e) {
			_logger.error("", e);
			return null;
		} catch(SQLException e) {
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return holiday;
	}
	
	/**
	 * A null or empty list gives false without touching the database. The IDs are written into the
	 * SQL, e.g. id_c=4 or id_c=9, inside the customer condition, so rows of other customers are
	 * not deleted. True once the statement ran, even if nothing matched.
	 */
	public boolean removeHolidays(long customerID, List<Holiday> holidays) {
		if(holidays == null || holidays.size() == 0)
			return false;
		
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("delete from fm_holiday where customer_id_c=? and (");
			int size = holidays.size();
			for(int i = 0; i < size; i++) {
				sb.append("id_c=").append(holidays.get(i).getId());
				if(i < size - 1) sb.append(" or ");
			}
			sb.append(")");
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, customerID);
			ps.executeUpdate();
			return true;
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		
		return false;
	}
	
	/**
	 * Deletes the domain rows first, found through the join table, and then the join rows. In the
	 * other order, the subquery would find nothing and the domain rows would stay.
	 */
	private void deleteOrganizationDomains(Organization org, Connection conn) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from fm_domain where id_c in (select domain_id_c from fm_organization_domain" +
				" where organization_id_c=? and customer_id_c=?)");
		PreparedStatement ps = conn.prepareStatement(sb.toString());
		try {
			ps.setLong(1, org.getId());
			ps.setLong(2, org.getCustomerId());
			ps.executeUpdate();
		} finally {
			DBUtils.close(null, ps, null);
		}
		ps = conn.prepareStatement("delete from fm_organization_domain where organization_id_c=? and customer_id_c=?");
		try {
			ps.setLong(1, org.getId());
			ps.setLong(2, org.getCustomerId());
			ps.executeUpdate();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}
	
	/**
	 * Refuses domain names the customer already holds in fm_domain that are not linked to this
	 * organization, throwing one ClientException that lists them all. If asked, it then drops the
	 * organization's old domains, and it inserts each given domain with a new ID plus a join row.
	 * A null or empty list only drops the old domains when asked. Returns true whenever it does
	 * not throw.
	 */
	public boolean addOrganizationDomain(Organization org, Connection conn, boolean deleteOldDomain) throws Exception {
		
		List<Domain> domains = org.getDomains();
		if(domains != null && domains.size() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("select id_c, domain_c from fm_domain where customer_id_c=?" +
					" and not exists (select domain_id_c from fm_organization_domain" +
					" where domain_id_c=fm_domain.id_c and organization_id_c=? and customer_id_c=?)" +
					" and ( ");
			int size = domains.size();
			for(int i = 0; i < size; i++) {
				sb.append("domain_c=?");
				if(i < size - 1) sb.append(" or ");
			}
			sb.append(")");
			
			PreparedStatement ps = conn.prepareStatement(sb.toString());
			ResultSet rs = null;
			String domainList = "";
			try {
				ps.setLong(1, org.getCustomerId());
				ps.setLong(2, org.getId());
				ps.setLong(3, org.getCustomerId());
				for(int i = 0, len = domains.size(); i < len; i++) {
					ps.setString(i+4, domains.get(i).getDomain());
				}
				rs = ps.executeQuery();
				while(rs.next()) {
					domainList += rs.getString("domain_c") + ",";
				}
			} finally {
				DBUtils.close(null, ps, rs);
			}
			// Two conflicting domains give a message listing both, joined by a comma; the trailing
			// comma is cut off.
			if(domainList.length() > 0) {
				throw new ClientException(ServerUtils.createErrorMessage("domain", domainList.substring(0, domainList.length()-1), "Already_exists"));
			}
			// The check runs before the old domains are dropped, so a conflict leaves them in
			// place.
			if(deleteOldDomain) {
				deleteOrganizationDomains(org, conn);
			}
			
			sb = new StringBuilder();
			sb.append("insert into fm_domain (id_c, customer_id_c, domain_c) values(?,?,?)");
			ps = conn.prepareStatement(sb.toString());
			for(Domain domain : domains) {
				// The new ID is written into each Domain so the join insert below can use it.
				domain.setId(Dao.nextID());
				ps.setLong(1, domain.getId());
				ps.setLong(2, org.getCustomerId());
				ps.setString(3, domain.getDomain());
				ps.addBatch();
			}
			ps.executeBatch();
			DBUtils.close(null, ps, null);
			// update join table between fm_organization and fm_domain
			sb = new StringBuilder();
			sb.append("insert into fm_organization_domain (customer_id_c, organization_id_c, domain_id_c)" +
					" values(?,?,?)");
			ps = conn.prepareStatement(sb.toString());
			for(Domain d : domains) {
				ps.setLong(1, org.getCustomerId());
				ps.setLong(2, org.getId());
				ps.setLong(3, d.getId());
				ps.addBatch();
			}
			ps.executeBatch();
			DBUtils.close(null, ps, null);
			return true;
		}
		if(deleteOldDomain) {
			deleteOrganizationDomains(org, conn);
		}
		
		return true;
	}
	
	/**
	 * Uses a main-database connection; naming and SQL errors give null, while a duplicate name
	 * throws.
	 */
	public Organization addOrganization(Organization org) throws Exception {
		Connection conn = null;
		try {
			conn = DBUtils.getConnection();
			return this.addOrganization(org, conn);
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, null, null);
		}
		return null;
	}
	
	/**
	 * The ID of the customer's organization with that name, the first one if there are several, or
	 * -1 when there is none.
	 */
	public long getOrganizationId(long customerID, String name, Connection conn) throws SQLException {
		if(conn == null) {
			throw new NullPointerException("Connection null");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("select id_c from fm_organization where customer_id_c=? and name_c=?");
		PreparedStatement ps = conn.prepareStatement(sb.toString());
		ps.setLong(1, customerID);
		ps.setString(2, name);
		ResultSet rs = ps.executeQuery();
		
		while(rs.next()) {
			return rs.getLong("id_c");
		}
		
		return -1;
	}
	
	/**
	 * Refuses a name the customer already uses. A given ID is kept and one is drawn only for -1; a
	 * missing group is stored as -1 and shared as 1 or 0. The organization row is inserted before
	 * its domains. When the domains are refused, the row is deleted again and the ClientException
	 * is rethrown.
	 */
	public Organization addOrganization(Organization org, Connection conn) throws Exception {
		if(org == null) {
			return null;
		}
		if(conn == null) {
			throw new NullPointerException("Connection null");
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			long id = getOrganizationId(org.getCustomerId(), org.getName(), conn);
			if(id > 0) {
				throw new ClientException(ServerUtils.createErrorMessage("organization", org.getName(), "Already_exists"));
			}
			if(org.getId() == -1) {
				org.setId(Dao.nextID());
			}
			StringBuilder sb = new StringBuilder();
			sb.append("insert into fm_organization (id_c, customer_id_c, name_c, description_c, group_id_c, shared_c)" +
					" values(?,?,?,?,?,?)");
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, org.getId());
			ps.setLong(2, org.getCustomerId());
			ps.setString(3, org.getName());
			ps.setString(4, org.getDescription());
			ps.setLong(5, org.getGroup() == null ? -1 : org.getGroup().getID());
			ps.setInt(6, org.shared() ? 1 : 0);
			ps.executeUpdate();
			ClientException domainError = null;
			boolean domainsAdded = false;
			try {
				domainsAdded = addOrganizationDomain(org, conn, false);
			} catch(ClientException ce) {
				domainError = ce;
			}
			// addOrganizationDomain returns true unless it throws, so this is false only after a
			// caught ClientException.
			if(domainsAdded) {
				return org;
			} else {
				sb = new StringBuilder();
				sb.append("delete from fm_organization where id_c=?");
				ps = conn.prepareStatement(sb.toString());
				ps.setLong(1, org.getId());
				ps.executeUpdate();
				if(domainError != null) throw domainError;
				return null;
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(null, ps, rs);
		}
		return null;
	}
	
	/**
	 * The name must not be used by any of the customer's other organizations. Domains are replaced
	 * before the row is updated, and a domain conflict throws before anything is written.
	 */
	public Organization updateOrganization(Organization org) throws Exception {
		if(org == null)  return null;
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select id_c from fm_organization" +
					" where customer_id_c=? and name_c=? and id_c<>?");
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, org.getCustomerId());
			ps.setString(2, org.getName());
			ps.setLong(3, org.getId());
			rs = ps.executeQuery();
			while(rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage("organization", org.getName(), "Already_exists"));
			}
			
			if(!addOrganizationDomain(org, conn, true)) {
				// the domains could not be added
				return null;
			}
			
			sb = new StringBuilder();
			sb.append("update fm_organization set name_c=?, description_c=?, group_id_c=?, shared_c=? ");
			sb.append("where id_c=?");
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, org.getName());
			ps.setString(2, org.getDescription());
			ps.setLong(3, org.getGroup() == null ? -1 : org.getGroup().getID());
			ps.setInt(4, org.shared() ? 1 : 0);
			ps.setLong(5, org.getId());
			ps.executeUpdate();
			return org;
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return null;
	}
	
	/**
	 * Main-database lookup; null when the organization is missing or on an error.
	 */
	public Organization getOrganization(long orgID) {
		Organization org = null;
		Connection conn = null;
		try {
			conn = DBUtils.getConnection();
			return this.getOrganization(orgID, conn);
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, null, null);
		}
		
		return org;
	}
	
	/**
	 * The customer's organization of that name, or null.
	 */
	public Organization getOrganization(String name, long customerID) {
		Connection conn = null;
		try {
			conn = DBUtils.getConnection();
			long id = getOrganizationId(customerID, name, conn);
			// getOrganizationId gives -1 when the name is unknown, so only a positive ID is
			// loaded.
			return id > 0 ? getOrganization(id, conn) : null;
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, null, null);
		}
		return null;
	}
	
	/**
	 * Lists the organizations a user belongs to. The outer joins give one row per organization and
	 * domain, so a map folds rows of the same organization into one object, keeping the order of
	 * first appearance and collecting its domains. An organization without domains keeps a null
	 * domain list, because getLong reads NULL as 0.
	 */
	public List<Organization> getUserOrganizations(long userID, Connection conn) throws SQLException {
		if(conn == null) {
			throw new NullPointerException("Error/ connection null");
		}
		
		List<Organization> orgs = new ArrayList<Organization>();
		
		StringBuilder sb = new StringBuilder();
		sb.append("select o.id_c, o.customer_id_c, o.name_c, o.description_c, o.group_id_c, o.shared_c, ");
		sb.append("g.name_c as group_name, ");
		sb.append("d.id_c as domainId, d.domain_c ");
		sb.append("from fm_organization o ");
		sb.append("inner join fm_user_organization uo on o.id_c=uo.organization_id_c ");
		sb.append("left join fm_organization_domain od on od.organization_id_c=o.id_c ");
		sb.append("left join fm_domain d on od.domain_id_c=d.id_c ");
		sb.append("left join fm_group g on o.group_id_c=g.id_c ");
		sb.append("where uo.user_id_c=?");
		PreparedStatement ps = conn.prepareStatement(sb.toString());
		ps.setLong(1, userID);
		ResultSet rs = ps.executeQuery();
		Organization org = null;
		Map<Long, Organization> idToOrg = new HashMap<Long, Organization>();
		
		while(rs.next()) {
			org = idToOrg.get(rs.getLong("id_c"));
			if(org == null) {
				org = new Organization();
				org.setId(rs.getLong("id_c"));
				org.setCustomerId(rs.getLong("customer_id_c"));
				org.setName(rs.getString("name_c"));
				org.setDescription(rs.getString("description_c"));
				long g = rs.getLong("group_id_c");
				// Only a positive group ID makes a Group; the -1 stored for no group gives none.
				if(g > 0) {
					Group group = new Group();
					group.setCustomerID(rs.getLong("customer_id_c"));
					group.setID(g);
					group.setName(rs.getString("group_name"));
					org.setGroup(group);
				}
				org.setShared(rs.getInt("shared_c") == 1 ? true : false);
				orgs.add(org);
				idToOrg.put(org.getId(), org);
			}
			long domainID = rs.getLong("domainId");
			if(domainID > 0) {
				List<Domain> domains = org.getDomains();
				if(domains == null) {
					domains = new ArrayList<Domain>();
					org.setDomains(domains);
				}
				Domain domain = new Domain();
				domain.setId(domainID);
				domain.setDomain(rs.getString("domain_c"));
				domain.setCustomerId(org.getCustomerId());
				domains.add(domain);
			}
		}
		
		// Closed here only when no exception occurred; the connection stays with the caller.
		ps.close();
		rs.close();
		
		return orgs;
	}
	
	/**
	 * The same row folding for a single organization; null when the ID matches nothing.
	 */
	public Organization getOrganization(long orgID, Connection conn) throws SQLException {
		if(conn == null) {
			throw new NullPointerException("Error/ connection null");
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("select o.customer_id_c, o.name_c, o.description_c, o.group_id_c, o.shared_c, ");
		sb.append("g.name_c as group_name, ");
		sb.append("d.id_c as domainId, d.domain_c ");
		sb.append("from fm_organization o ");
		sb.append("left join fm_organization_domain od on od.organization_id_c=o.id_c ");
		sb.append("left join fm_domain d on od.domain_id_c=d.id_c ");
		sb.append("left join fm_group g on o.group_id_c=g.id_c ");
		sb.append("where o.id_c=?");
		PreparedStatement ps = conn.prepareStatement(sb.toString());
		ps.setLong(1, orgID);
		ResultSet rs = ps.executeQuery();
		Organization org = null;
		
		while(rs.next()) {
			if(org == null) {
				org = new Organization();
				org.setId(orgID);
				org.setCustomerId(rs.getLong("customer_id_c"));
				org.setName(rs.getString("name_c"));
				org.setDescription(rs.getString("description_c"));
				long g = rs.getLong("group_id_c");
				if(g > 0) {
					Group group = new Group();
					group.setCustomerID(rs.getLong("customer_id_c"));
					group.setID(g);
					group.setName(rs.getString("group_name"));
					org.setGroup(group);
				}
				org.setShared(rs.getInt("shared_c") == 1 ? true : false);
			}
			long domainID = rs.getLong("domainId");
			if(domainID > 0) {
				List<Domain> domains = org.getDomains();
				if(domains == null) {
					domains = new ArrayList<Domain>();
					org.setDomains(domains);
				}
				Domain domain = new Domain();
				domain.setId(domainID);
				domain.setDomain(rs.getString("domain_c"));
				domain.setCustomerId(org.getCustomerId());
				domains.add(domain);
			}
		}
		
		ps.close();
		rs.close();
		
		return org;
	}
	
	/**
	 * Lists the customer's organizations with their groups and domains, folding rows as
	 * getUserOrganizations does. With a domain name, the filter applies to the joined domain rows,
	 * so only organizations holding that domain are listed, and each carries only that one domain.
	 */
	public List<Organization> getOrganizations(long customerID, @Nullable String domainName) {
		List<Organization> orgs = new ArrayList<Organization>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select o.id_c, o.name_c, o.description_c, o.group_id_c, o.shared_c, ");
			//fm_domain
			sb.append("d.id_c as domainId, d.domain_c, ");
			// fm_group
			sb.append("g.name_c as group_name ");
			sb.append("from fm_organization o ");
			sb.append("left join fm_organization_domain od on od.organization_id_c=o.id_c ");
			sb.append("left join fm_domain d on d.id_c=od.domain_id_c ");
			sb.append("left join fm_group g on o.group_id_c=g.id_c ");
			
			sb.append("where o.customer_id_c=?");
			if(domainName != null) {
				sb.append(" and d.domain_c=?");
			}
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, customerID);
			if(domainName != null) {
				ps.setString(2, domainName);
			}
			
			rs = ps.executeQuery();
			Organization org = null;
			Map<Long, Organization> idToOrg = new HashMap<Long, Organization>();
			while(rs.next()) {
				org = idToOrg.get(rs.getLong("id_c"));
				if(org == null) {
					org = new Organization();
					org.setId(rs.getLong("id_c"));
					org.setCustomerId(customerID);
					org.setName(rs.getString("name_c"));
					org.setDescription(rs.getString("description_c"));
					long g = rs.getLong("group_id_c");
					if(g > 0) {
						Group group = new Group();
						group.setCustomerID(customerID);
						group.setID(g);
						group.setName(rs.getString("group_name"));
						org.setGroup(group);
					}
					org.setShared(rs.getInt("shared_c") == 1 ? true : false);
					orgs.add(org);
					idToOrg.put(org.getId(), org);
				}
				long domainID = rs.getLong("domainId");
				if(domainID > 0) {
					List<Domain> domains = org.getDomains();
					if(domains == null) {
						domains = new ArrayList<Domain>();
						org.setDomains(domains);
					}
					Domain domain = new Domain();
					domain.setId(domainID);
					domain.setCustomerId(customerID);
					domain.setDomain(rs.getString("domain_c"));
					domains.add(domain);
				}
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return orgs;
	}
	
	public List<Organization> getOrganizations(long customerID) {
		return getOrganizations(customerID, null);
	}
	
	/**
	 * Deletes only fm_organization rows; their domain and join rows are not touched here. True
	 * when at least one row was deleted.
	 */
	public boolean deleteOrganizations(List<Organization> orgs) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("delete from fm_organization where ");
			for(int i = 0, size = orgs.size(); i < size; i++) {
				sb.append("id_c=").append(orgs.get(i).getId());
				if(i < size - 1) sb.append(" or ");
			}
			ps = conn.prepareStatement(sb.toString());
			return ps.executeUpdate() > 0;
		} catch(NamingException e) {
			_logger.error("", e);
			return false;
		} catch(SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}
	
	/**
	 * Writes both the zone ID and the offset. True when no error occurred, whether or not a row
	 * matched.
	 */
	public boolean updateTimezone(long customerID, TimeZoneData tzData) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("update customer_t set time_zone_id_c=?, time_offset_c=?" +
					" where customer_id_c=?");
			ps.setString(1, tzData.getId());
			ps.setInt(2, tzData.getOffset());
			ps.setLong(3, customerID);
			ps.executeUpdate();
			return true;
		} catch(NamingException e) {
			_logger.error("", e);
			return false;
		} catch(SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}
	
	/**
	 * Writes only the title and the logo.
	 */
	public boolean updateCustomerSiteData(Customer customer) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("update customer_t set title_c=?, logo_c=?" +
					" where customer_id_c=?");
			ps.setString(1, customer.getTitle());
			ps.setString(2, customer.getLogo());
			ps.setLong(3, customer.getId());
			ps.executeUpdate();
			return true;
		} catch(NamingException e) {
			_logger.error("", e);
			return false;
		} catch(SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}
	
	/**
	 * HOST_C is matched as a comma-wrapped list, so each domain is searched as ,domain, inside it.
	 * A domain held by another customer throws a ClientException and nothing is updated. Blank
	 * entries are skipped. Naming and SQL errors give false.
	 */
	public boolean updateCustomerSettings(Customer customer) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		boolean ok = false;
		try {
			conn = DBUtils.getConnection();
			// check whether the domains already exist
			String[] domains = customer.getDomainArray();
			for(String d : domains) {
				d = d.trim();
				if(d.length() == 0) continue;
				
				ps = conn.prepareStatement("select * from customer_t" +
						" where host_c like ? and customer_id_c<>?");
				ps.setString(1, "%,"+d+",%");
				ps.setLong(2, customer.getId());
				ResultSet rs = ps.executeQuery();
				boolean exist = rs.next();
				DBUtils.close(null, ps, null);
				if(exist) {
					throw new ClientException(ServerUtils.createErrorMessage("host", d, "Already_exists"));
				}
			}
			
			StringBuilder sql = new StringBuilder();
			sql.append("update customer_t set host_c=?, wblist_type_c=? where customer_id_c=?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, customer.getDomains());
			ps.setInt(2, customer.getWBListType());
			ps.setLong(3, customer.getId());
			ps.executeUpdate();
			ok = true;
		} catch(NamingException e) {
			_logger.error("", e);
			ok = false;
		} catch(SQLException e) {
			_logger.error("", e);
			ok = false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return ok;
	}
	
	/**
	 * Null or blank input gives null. The domain is searched as ,domain, inside HOST_C, the same
	 * pattern updateCustomerSettings checks, and the first matching customer wins.
	 */
	public Customer getCustomerByDomain(String domain) {
		if(domain == null) return null;
		domain = domain.trim();
		if(domain.length() == 0) 
			return null;
		
		Connection conn = null;
		PreparedStatement ps = null;
		Customer customer = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT CUSTOMER_ID_C, CUSTOMER_NAME_C, CREATE_TIME_C," +
					" DATASOURCE_C, URL_TAIL_C, validated_C, TIME_OFFSET_C, time_zone_id_c, HOST_C, TITLE_C, LOGO_C, wblist_type_c, password_level_c" +
					" FROM customer_t WHERE HOST_C like ?");
			ps.setString(1, "%,"+domain+",%");
			rs = ps.executeQuery();
			while(rs.next()) {
				customer = new Customer();
				customer.setId(rs.getLong("CUSTOMER_ID_C"));
				customer.setName(rs.getString("CUSTOMER_NAME_C"));
				customer.setCreateTime(rs.getDate("CREATE_TIME_C"));
				customer.setDataSource(rs.getString("DATASOURCE_C"));
				customer.setUrlTail(rs.getString("URL_TAIL_C"));
				customer.setStatus(rs.getShort("validated_C"));
				TimeZoneData data = new TimeZoneData();
				data.setOffset(rs.getInt("time_offset_c"));
				data.setId(rs.getString("time_zone_id_c"));
				customer.setTimeZoneData(data);
				customer.setDomains(rs.getString("HOST_C"));
				customer.setTitle(rs.getString("TITLE_C"));
				customer.setLogo(rs.getString("LOGO_C"));
				customer.setWBListType(rs.getInt("wblist_type_c"));
				customer.setPasswordPolicy(rs.getShort("password_level_c"));
				break;
			}		
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);
			
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return customer;
	}
	
	/**
	 * Looks the customer up by URL tail, which insertCustomer and updateCustomerRecord keep
	 * unique; null when there is none or on an error.
	 */
	public Customer getCustomerByURL(String urlTail) {
		Connection conn = null;
		PreparedStatement ps = null;
		Customer customer = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT CUSTOMER_ID_C, CUSTOMER_NAME_C, CREATE_TIME_C," +
					" DATASOURCE_C, URL_TAIL_C, validated_C, TIME_OFFSET_C," +
					"time_zone_id_c, HOST_C, TITLE_C, LOGO_C," +
					" wblist_type_c, password_level_c," +
					" edition_c, service_end_c, disk_used_c," +
					" additional_storage_c" +
					" FROM customer_t" +
					" WHERE URL_TAIL_C=?");
			ps.setString(1, urlTail);
			rs = ps.executeQuery();
			while(rs.next()) {
				customer = new Customer();
				customer.setId(rs.getLong("CUSTOMER_ID_C"));
				customer.setName(rs.getString("CUSTOMER_NAME_C"));
				customer.setCreateTime(rs.getDate("CREATE_TIME_C"));
				customer.setDataSource(rs.getString("DATASOURCE_C"));
				customer.setUrlTail(rs.getString("URL_TAIL_C"));
				customer.setStatus(rs.getShort("validated_C"));
				TimeZoneData data = new TimeZoneData();
				data.setOffset(rs.getInt("time_offset_c"));
				data.setId(rs.getString("time_zone_id_c"));
				customer.setTimeZoneData(data);
				customer.setDomains(rs.getString("HOST_C"));
				customer.setTitle(rs.getString("TITLE_C"));
				customer.setLogo(rs.getString("LOGO_C"));
				customer.setWBListType(rs.getInt("wblist_type_c"));
				customer.setPasswordPolicy(rs.getShort("password_level_c"));
				customer.setEdition(rs.getShort("edition_c"));
				customer.setDeadLine(rs.getTimestamp("service_end_c"));
				customer.setUsedStorage(rs.getLong("disk_used_c"));
				customer.setAdditionalStorage(rs.getInt("additional_storage_c"));
				break;
			}		
		} catch(NamingException ne) {
			_logger.error("", ne);
		} catch(SQLException se) {
			_logger.error("", se);
			
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return customer;
	}
	
	/**
	 * False only after an error; true even when no row matched.
	 */
	public boolean updateCustomerEdition(long customerID, short edition) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		boolean ok = false;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("update customer_t set edition_c=? where customer_id_c=?");
			ps.setShort(1, edition);
			ps.setLong(2, customerID);
			ps.executeUpdate();
			ok = true;
		} catch(NamingException e) {
			_logger.error("", e);
			ok = false;
		} catch(SQLException e) {
			_logger.error("", e);
			ok = false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return ok;
	}
	
	/**
	 * 0 when the customer row is missing or on an error.
	 */
	public long getCustomerDiskUsage(long customerID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		long used = 0;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select disk_used_c from customer_t where customer_id_c=?");
			ps.setLong(1, customerID);
			rs = ps.executeQuery();
			while(rs.next()) {
				used = rs.getLong("disk_used_c");
				break;
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return used;
	}
	
	/**
	 * Recomputes the usage with TicketFile.getCustomerStorageMB and stores that value.
	 */
	public boolean updateCustomerDiskUsage(long customerID) {
		long used = TicketFile.getCustomerStorageMB(customerID);
		return updateCustomerDiskUsage(customerID, used);
	}
	
	public boolean updateCustomerDiskUsage(long customerID, long used) {
		Connection conn = null;
		PreparedStatement ps = null;
		boolean ok = false;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("update customer_t set disk_used_c=? where customer_id_c=?");
			ps.setLong(1, used);
			ps.setLong(2, customerID);
			ps.executeUpdate();
			ok = true;
		} catch(NamingException e) {
			_logger.error("", e);
			ok = false;
		} catch(SQLException e) {
			_logger.error("", e);
			ok = false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return ok;
	}

	/**
	 * The condition password_level_c<>? skips the write when the level is already set; errors are
	 * logged, not thrown.
	 */
	public void updatePasswordPolicy(long customerID, short passwordPolicy) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("update customer_t set password_level_c=? where customer_id_c=? and password_level_c<>?");
			ps.setShort(1, passwordPolicy);
			ps.setLong(2, customerID);
			ps.setShort(3, passwordPolicy);
			ps.executeUpdate();
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}
	
	/**
	 * Counts customers per edition, leaving out customer 0. Editions 0 to 3 are put in at 0 first
	 * so each appears even with no customers; other stored values are added as they are found.
	 */
	public Map<Short, Integer> editionCustomer() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<Short, Integer> editions = new HashMap<Short, Integer>();
		editions.put((short) 0, 0);
		editions.put((short) 2, 0);
		editions.put((short) 1, 0);
		editions.put((short) 3, 0);
		
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select count(customer_id_c) as cnt, edition_c from customer_t where customer_id_c>0 group by edition_c");
			rs = ps.executeQuery();
			
			while(rs.next()) {
				editions.put(rs.getShort("edition_c"), rs.getInt("cnt"));
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return editions;
	}
	
	/**
	 * Counts tickets with mark_c 0 across all customers except customer 0; 0 on an error.
	 */
	public int getTotalTicket() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select count(id_c) as cnt from fm_ticket where customer_id_c>0 and mark_c=0");
			rs = ps.executeQuery();
			while(rs.next()) {
				return rs.getInt("cnt");
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return 0;
	}
	
	/**
	 * Counts the users of all customers except customer 0; 0 on an error.
	 */
	public int getTotalUser() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select count(id_c) as cnt from user_t where customer_id_c>0");
			rs = ps.executeQuery();
			while(rs.next()) {
				return rs.getInt("cnt");
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return 0;
	}
	
	/**
	 * Counts and pages the customer's type 0 announcements, leaving out the type 1 welcome page;
	 * the total is returned and the page goes into the list. valid=true keeps those whose end date
	 * is today or later, or not set. Unless the user parameter names a user who is not an end
	 * user, only rows with status_c 1 are shown.
	 */
	public int getAnnouncements(long customerID, SimplePagingConfig config,
			List<Announcement> announcements) {
		int total = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select count(id_c) as cnt from fm_announcement where customer_id_c=").append(customerID).append(" and " + " type_c=").append(0); // do not retrieve the welcome page
			boolean onlyValid = "true".equals(config.getParameter("valid"));
			if(onlyValid) {
				sb.append(" and (to_c is null or cast(to_c as date)>=cast(current_date as date))");
			} 
			// If the lookup gives null, the end-user filter applies just as it does with no user
			// parameter.
			User user = config.getParameter("user") == null ? null : (DaoManager.getInstance().getUserDao(customerID)).getUser(config.getParameter("user"));
			boolean endUserChecking = user == null || (user != null && user.isEndUser());
			if(endUserChecking) {
				sb.append(" and status_c=1");
			}
			ps = conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			while(rs.next()) {
				total = rs.getInt("cnt");
				break;
			}
			
			if(total == 0)
				return total;
			
			sb = new StringBuilder();
			sb.append("select id_c, title_c, content_c, from_c, to_c, type_c, status_c from fm_announcement where customer_id_c=").append(customerID).append(" and " + " type_c=").append(0);
			
			if(onlyValid) {
				sb.append(" and (to_c is null or cast(to_c as date)>=cast(current_date as date))");
			} 
			if(endUserChecking) {
				sb.append(" and status_c=1");
			}
			DBUtils.close(null, ps, rs);
			ps = conn.prepareStatement(SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit()));
			rs = ps.executeQuery();
			while(rs.next()){
				Announcement ann = new Announcement();
				ann.setId(rs.getLong("id_c"));
				ann.setTitle(rs.getString("title_c"));
				String content = rs.getString("content_c");
				String simpleText = StringUtils.stripHtmlTags(content);
				// Text longer than 128 characters after stripping HTML is cut to its first 128
				// characters, trimmed, given a trailing ... and flagged as a summary; 300
				// characters of text become 128 plus .... Shorter content is kept with its HTML.
				if(simpleText != null && simpleText.trim().length() > 128) {
					ann.setSummary(true);
					content = simpleText.substring(0, 128).trim() + "...";
				}
				ann.setContent(content);
				ann.setFrom(rs.getTimestamp("from_c"));
				ann.setTo(rs.getTimestamp("to_c"));
				ann.setVisibleToEndUser(rs.getInt("status_c") == 1);
				announcements.add(ann);
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return total;
	}
	
	/**
	 * A missing start time is set to now on the argument itself before being stored; a missing end
	 * time is stored as NULL. The type and customer are not changed. The argument is returned even
	 * if no row matched; null after an error.
	 */
	public Announcement updateAnnouncement(Announcement ann) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("update fm_announcement set title_c=?, content_c=?, status_c=?, from_c=?, to_c=? where id_c=?");
			ps.setString(1, ann.getTitle());
			ps.setString(2, ann.getContent());
			ps.setInt(3, ann.visibleToEndUser() ? 1 : 0);
			if(ann.getFrom() == null) {
				ann.setFrom(Calendar.getInstance().getTime());
			}
			ps.setTimestamp(4, new Timestamp(ann.getFrom().getTime()));
			ps.setTimestamp(5, ann.getTo() == null ? null : new Timestamp(ann.getTo().getTime()));
			ps.setLong(6, ann.getId());
			ps.executeUpdate();
			return ann;
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return null;
	}
	
	/**
	 * Draws a new ID and sets it on the argument, defaults the start time to now as the update
	 * does, and stores the announcement's own type.
	 */
	public Announcement addAnnouncement(long customerID, Announcement ann) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("insert into fm_announcement (id_c, customer_id_c, title_c, content_c, type_c, status_c, from_c, to_c)" +
					" values(?,?,?,?,?,?,?,?)");
			ann.setId(Dao.nextID());
			ps.setLong(1, ann.getId());
			ps.setLong(2, customerID);
			ps.setString(3, ann.getTitle());
			ps.setString(4, ann.getContent());
			ps.setInt(5, ann.getType());
			ps.setInt(6, ann.visibleToEndUser() ? 1 : 0);
			if(ann.getFrom() == null) ann.setFrom(Calendar.getInstance().getTime());
			ps.setTimestamp(7, new Timestamp(ann.getFrom().getTime()));
			ps.setTimestamp(8, ann.getTo() == null ? null : new Timestamp(ann.getTo().getTime()));
			ps.executeUpdate();
			return ann;
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		
		return null;
	}
	
	/**
	 * Deletes by an OR chain of IDs, e.g. id_c=1 or id_c=2, with no customer condition; ownership
	 * can be checked with isAnnouncementOf. True when at least one row was deleted.
	 */
	public boolean deleteAnnouncements(List<Announcement> anns) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("delete from fm_announcement where ");
			boolean first = true;
			for(Announcement ann : anns) {
				if(first) {
					sb.append("id_c=").append(ann.getId());
					first = false;
				} else {
					sb.append(" or id_c=").append(ann.getId());
				}
			}
			ps = conn.prepareStatement(sb.toString());
			return ps.executeUpdate() > 0;
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return false;
	}
	
	/**
	 * Null gives false.
	 */
	public boolean deleteAnnouncement(Announcement ann) {
		if(ann != null) {
			List<Announcement> anns = new ArrayList<Announcement>();
			anns.add(ann);
			return deleteAnnouncements(anns);
		}
		return false;
	}
	
	public Announcement getAnnouncement(Announcement ann) {
		return getAnnouncement(ann.getId());
	}
	
	/**
	 * Gives the customer's first type 1 announcement, or null when there is none. Unless
	 * includeExpiredOne is set, one whose end date has passed is skipped.
	 */
	public Announcement getWelcome(long customerID, boolean includeExpiredOne) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select id_c, title_c, content_c, from_c, to_c, type_c, status_c from fm_announcement where customer_id_c=? and type_c=").append(1);
			if(!includeExpiredOne) {
				sb.append(" and (to_c is null or cast(to_c as date)>=cast(current_date as date))");
			}
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, customerID);
			rs = ps.executeQuery();
			while(rs.next()) {
				Announcement ann = new Announcement();
				ann.setId(rs.getLong("id_c"));
				ann.setTitle(rs.getString("title_c"));
				ann.setContent(rs.getString("content_c"));
				ann.setFrom(rs.getTimestamp("from_c"));
				ann.setTo(rs.getTimestamp("to_c"));
				ann.setVisibleToEndUser(rs.getInt("status_c") == 1);
				return ann;
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return null;
	}
	
	/**
	 * Reads by ID alone, with no customer condition.
	 */
	public Announcement getAnnouncement(long annID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select id_c, title_c, content_c, from_c, to_c, type_c, status_c from fm_announcement where id_c=").append(annID);
			ps = conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			while(rs.next()) {
				Announcement ann = new Announcement();
				ann.setId(annID);
				ann.setTitle(rs.getString("title_c"));
				ann.setContent(rs.getString("content_c"));
				ann.setFrom(rs.getTimestamp("from_c"));
				ann.setTo(rs.getTimestamp("to_c"));
				ann.setVisibleToEndUser(rs.getInt("status_c") == 1);
				return ann;
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return null;
	}	
	
	/**
	 * True when the announcement exists for this customer; false on an error.
	 */
	public boolean isAnnouncementOf(long customerID, long annID) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select count(*) from fm_announcement where id_c=? and customer_id_c=?");
			ps.setLong(1, annID);
			ps.setLong(2, customerID);
			return getRecordCount(ps) > 0;
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return false;
	}
	
	/**
	 * Runs only when customer_t is empty. It then seeds customer 0 named default with edition 2
	 * and status 1, user ID 0 named admin with role 0, the ticket types request and problem, the
	 * statuses open, onhold, solved and closed with IDs 0 to 3, and the welcome announcement. Each
	 * insert runs on its own, so an error partway through leaves the earlier rows in place.
	 */
	public void checkDefaultCustomer() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("select count(*) as cnt from customer_t");
			rs = ps.executeQuery();
			while(rs.next()) {
				if(rs.getInt("cnt") == 0) {
					// create the default customer
					Calendar now = Calendar.getInstance();
					// calculate the offset
					int timeOffset = (TimeZone.getDefault().getOffset(now.getTimeInMillis()) / 60 / 1000);
					// Old US zone IDs are mapped to their America equivalents before being stored.
					String timeZoneID = toJavaTimeZone(TimeZone.getDefault().getID());
							
					// add data for the customer table
					ps = conn.prepareStatement("insert into customer_t (customer_id_c," +
							" customer_name_c, create_time_c," +
							" validated_c, time_offset_c," +
							" time_zone_id_c," +
							" edition_c)" +
							" values(?,?,?,?,?,?,?)");
					ps.setLong(1, 0);
					ps.setString(2, "default");
					ps.setTimestamp(3, new java.sql.Timestamp(now.getTime().getTime()));
					ps.setInt(4, 1); // valid default
					ps.setInt(5, timeOffset);
					ps.setString(6, timeZoneID);
					ps.setShort(7, (short) 2);
					ps.executeUpdate();
					
					// add data for the user table
					ps = conn.prepareStatement("insert into user_t (id_c, name_c," +
							" password_c, role_c, customer_id_c," +
							" validated_c, time_offset_c," +
							" time_zone_id_c, register_date_c)" +
							" values(?,?,?,?,?,?,?,?,?)");
					ps.setLong(1, 0);
					ps.setString(2, "admin");
					ps.setString(3, "21232f297a57a5a743894a0e4a801fc3");
					ps.setInt(4, 0);
					ps.setLong(5, 0);
					ps.setInt(6, 1); // valid
					ps.setInt(7, timeOffset);
					ps.setString(8, timeZoneID);
					ps.setTimestamp(9, new java.sql.Timestamp(now.getTime().getTime()));
					ps.executeUpdate();
					
					// add data for the fm_ticket_type table
					ps = conn.prepareStatement("insert into fm_ticket_type" +
							" (id_c, customer_id_c, name_c, link_to_problem_c, with_date_c, default_c, deleted_c)" +
							" values(?,?,?,?,?,?,?)");
					ps.setLong(1, 0);
					ps.setLong(2, 0);
					ps.setString(3, "request");
					ps.setInt(4, 1);
					ps.setInt(5, 0);
					ps.setInt(6, 1);
					ps.setInt(7, 0);
					ps.addBatch();
					
					ps.setLong(1, 1);
					ps.setLong(2, 0);
					ps.setString(3, "problem");
					ps.setInt(4, 0);
					ps.setInt(5, 1);
					ps.setInt(6, 1);
					ps.setInt(7, 0);
					ps.addBatch();
					ps.executeBatch();
					
					// add data for the fm_status table
					ps = conn.prepareStatement("insert into fm_status" +
							" (id_c, customer_id_c, name_c, default_c, deleted_c)" +
							" values(?,?,?,?,?)");
					ps.setLong(1, 0);
					ps.setLong(2, 0);
					ps.setString(3, "open");
					ps.setInt(4, 1);
					ps.setInt(5, 0);
					ps.addBatch();
					
					ps.setLong(1, 1);
					ps.setLong(2, 0);
					ps.setString(3, "onhold");
					ps.setInt(4, 1);
					ps.setInt(5, 0);
					ps.addBatch();
					
					ps.setLong(1, 2);
					ps.setLong(2, 0);
					ps.setString(3, "solved");
					ps.setInt(4, 1);
					ps.setInt(5, 0);
					ps.addBatch();
					
					ps.setLong(1, 3);
					ps.setLong(2, 0);
					ps.setString(3, "closed");
					ps.setInt(4, 1);
					ps.setInt(5, 0);
					ps.addBatch();
					
					ps.executeBatch();
					
					// add a welcome announcement
					addWelcomeAnnouncement(0);
				}
				break;
			}
		} catch(NamingException e) {
			_logger.error("", e);
		} catch(SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}
	
	/**
	 * Type 1 marks the welcome page, which getAnnouncements leaves out and getWelcome reads;
	 * addAnnouncement sets the start time to now.
	 */
	private void addWelcomeAnnouncement(long customerID) {
		// add a welcome announcement
		Announcement ann = new Announcement();
		ann.setTitle("Welcome Page Title");
		ann.setContent("You can customize the content through \"Admin/Welcome Page\"<br clear=all><p>Documentation: <a href=http://www.product.example/docs.php>http://www.product.example/docs.php</a>");
		ann.setType(1);
		addAnnouncement(customerID, ann);
	}
	
	/**
	 * US/Pacific is matched as a prefix, so any ID starting with it maps to America/Los_Angeles.
	 * The other three must match exactly, and every other ID passes through unchanged.
	 */
	private static String toJavaTimeZone(String id) {
		if(id.startsWith("US/Pacific")) {
			return "America/Los_Angeles";
		} else if(id.equals("US/Mountain")) {
			return "America/Denver";
		} else if(id.equals("US/Central")) {
			return "America/Chicago";
		} else if(id.equals("US/Eastern")) {
			return "America/New_York";
		}
		return id;
	}
}
