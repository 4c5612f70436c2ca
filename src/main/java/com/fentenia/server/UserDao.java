/*
 * Persists and reads the users of one customer account and the records attached to them: user_t
 * rows, their fm_user_email addresses, and their group, reply-email and organization link rows. It
 * also handles per-user ticket templates, ticket views, drafts, canned replies and fm_sent mail
 * records. Most queries are scoped by the customer ID given to the constructor, read through the
 * inherited getCustomerID(), and new row IDs come from the inherited nextID(). Public methods open
 * a connection, pass it to private workers such as insertUser, updateUser and queryUser, and close
 * it in finally, so the workers never own their connection. When a customer's data source is not
 * local, account-level writes run first on DBUtils.getConnection() and then again on this DAO's
 * connection, whose result is returned; user listings run a count query, then a joined query
 * limited to one page of distinct user IDs, and fillUsers folds the joined rows back into User
 * objects.
 */
package com.fentenia.server;

import com.common.client.data.ClientException;
import com.common.client.data.TimeZoneData;
import com.common.client.data.UserEmail;
import com.common.server.CommonServlet;
import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.common.server.ServerUtils;
import com.fentenia.data.CannedReply;
import com.fentenia.data.Customer;
import com.fentenia.data.Domain;
import com.fentenia.data.Draft;
import com.fentenia.data.FAQ;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.Sent;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketTemplate;
import com.fentenia.data.TicketView;
import com.fentenia.data.User;
import com.fentenia.data.UserSearchCondition;
import com.fentenia.web.server.ServiceConstants;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.naming.NamingException;

import org.apache.commons.io.FileUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Inherits getConnection(), getCustomerID() and nextID() from Dao4Customer; apart from the
 * customer ID handed to super, the only fields are the two static ones below.
 */
public class UserDao extends Dao4Customer {
	/**
	 * Shared by all instances; it records the errors that most methods swallow before returning
	 * null, false, zero or an empty list.
	 */
	static Log _logger = LogFactory.getLog(UserDao.class);
	/**
	 * Column expressions used for sorting user lists, indexed in step with
	 * ServiceConstants.USER_FIELD_NAMES: getUsers finds the index of the sortField parameter there
	 * and takes the column at the same index here. The null entry has no column, so sorting by
	 * that field adds no ORDER BY. buildOrderClause recognises entries 1 and 5 by their position,
	 * so inserting or moving entries changes which table alias each column gets.
	 */
	private final static String[] USER_FIELDS=new String[]{
		"NAME_C",
		"EMAIL_C",
		"ROLE_C",
		"PHONE_C",
		null,
		"o.NAME_C",
		"VALIDATED_C",
		"REGISTER_DATE_C",
		"LAST_LOGIN_C",
		"SUSPENDED_C"
		};
	
	/**
	 * The customer ID is bound into the CUSTOMER_ID_C condition of most statements below and is
	 * passed to the EventLogger and DaoManager lookups.
	 */
	public UserDao(long customerID) {
		super(customerID);
	}

	/**
	 * Inserts a user and its links and returns the stored user with its new ID. A null user yields
	 * null. A missing requestUser, or one without a name, is replaced by the name "api" (with ID 0
	 * for a new one), and this is used only for the event log entry. A duplicate name or email
	 * surfaces as a ClientException from insertUser; an SQLException is logged and rethrown; a
	 * NamingException is logged and the user is returned without an insert on this DAO's
	 * connection.
	 */
	public User addUser(User user, User requestUser) throws Exception{
		if(user==null)
		{
			_logger.info("user is null");
			return null;
		}
		if(requestUser==null)
		{
			requestUser=new User();
			requestUser.setName("api");
			requestUser.setId(0);
		}
		
		if(requestUser.getName()==null)
		{
			requestUser.setName("api");
		}
		
		// The add event is logged before any database work, so it is recorded even when the insert
		// later fails on a duplicate name or email.
		EventLogger.getInstance().getLogger(this.getCustomerID()).addUserLog("add", user, requestUser);
		
	    Connection conn=null;
	    Connection customerConn=null;
		try {
			conn=this.getConnection();
			
			// The user's own customer, not this DAO's, decides the extra write: if it is non-zero
			// and its data source is not local, the same insert first runs on
			// DBUtils.getConnection(). insertUser takes a fresh nextID() on each call, so the
			// returned user carries the ID from the second insert, the one on this DAO's
			// connection.
			if(user.getCustomerID()!=0 && !DBUtils.isInLocalDB(DaoManager.getInstance().getCustomerDao()
					.getCustomer(user.getCustomerID()).getDataSource()))
			{
				customerConn=DBUtils.getConnection();
				insertUser(user, customerConn);
			}
			return insertUser(user, conn);
		} catch (NamingException e) {
			_logger.error("",e);
			return user;
		} catch (SQLException e) {
			_logger.error("",e);
			throw e;
		} finally{
			// Both connections are released here; customerConn stays null unless the remote branch
			// ran.
			DBUtils.close(conn,null,null);
			DBUtils.close(customerConn,null,null);
		}
	}
	
	/**
	 * Checks for duplicates, inserts the user_t row, then writes the group, reply-email,
	 * primary-email and organization links, in that order, all on the caller's connection, which
	 * it does not close. A name already used in this customer, or a primary email already stored,
	 * raises ClientException with an "Already_exists" message before anything is written. The user
	 * object is changed in place: it gets a new ID and a register date of now, and its primary
	 * email is marked primary and verified.
	 */
	private User insertUser(User user, Connection conn) throws Exception{
		  PreparedStatement pstmt=null;
		  ResultSet rs=null;
	      try {
			// check user
	    	pstmt=conn.prepareStatement("SELECT NAME_C FROM user_t WHERE NAME_C=? AND CUSTOMER_ID_C=?");
			pstmt.setString(1, user.getName());
			// Name uniqueness is scoped by this DAO's customer ID, whereas the INSERT below writes
			// CUSTOMER_ID_C from user.getCustomerID().
			pstmt.setLong(2, this.getCustomerID());
			rs=pstmt.executeQuery();
			if(rs.next())
			{
				throw new ClientException(ServerUtils.createErrorMessage("user", user.getName(), "Already_exists"));
			}
			
			// The address is checked twice: here against this DAO's customer, and through
			// emailExists, which filters by the customer ID stored on the UserEmail itself. On a
			// first call that ID is whatever the caller set, because it is overwritten only
			// further down. Either hit raises the same "Already_exists" error.
			if(user.getPrimaryEmail()!=null){
				rs.close();
				pstmt.close();
				pstmt=conn.prepareStatement("SELECT user_id_c, EMAIL_C FROM fm_user_email WHERE EMAIL_C=? AND CUSTOMER_ID_C=?");
				pstmt.setString(1, user.getPrimaryEmail().getEmail());
				pstmt.setLong(2, this.getCustomerID());
				rs=pstmt.executeQuery();
				if(rs.next())
				{
					throw new ClientException(ServerUtils.createErrorMessage("email_account", 
							user.getPrimaryEmail().getEmail(), "Already_exists"));
				}
				
				if (emailExists(user.getPrimaryEmail(), conn)) {
					throw new ClientException(ServerUtils.createErrorMessage("email_account",
							user.getPrimaryEmail().getEmail(), "Already_exists"));
				}
			}
			pstmt.close();
		    pstmt=conn.prepareStatement("INSERT INTO user_t " +
		      		"(id_c, NAME_C, CUSTOMER_ID_C, ROLE_C, DISPLAY_NAME_C, PASSWORD_C, PHONE_C, " +
		      		"ADDRESS_C, POST_CODE_C, POST_LCODE_C, TIME_OFFSET_C, time_zone_id_c, VALIDATED_C, REGISTER_DATE_C, suspended_c, password_expire_c) " +
		      		"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		    // The ID is taken just before binding so that every link row written afterwards
		    // (groups, reply emails, primary email, organizations) can reference it.
		    user.setId(nextID());
		    pstmt.setLong(1, user.getId());
		    pstmt.setString(2, user.getName());
		    pstmt.setLong(3, user.getCustomerID());
		    pstmt.setInt(4, user.getRole());
		    pstmt.setString(5, user.getDisplayName());
		    pstmt.setString(6, user.getPassword());
		    pstmt.setString(7, user.getPhone());
		    pstmt.setString(8, user.getAddress());
		    pstmt.setString(9, user.getPostCode());
		    pstmt.setString(10, user.getPostLocalCode());
		    // Offset and zone ID are written together from one resolved TimeZoneData, so the two
		    // columns agree; see resolveTimeZone for the fallback order.
		    TimeZoneData timeZoneData = resolveTimeZone(user);
		    pstmt.setInt(11, timeZoneData.getOffset());
		    pstmt.setString(12, timeZoneData.getId());
		    // VALIDATED_C is stored as 1/0 while suspended_c goes through setBoolean; the readers
		    // mirror this with a comparison to 1 and with getBoolean respectively.
		    pstmt.setInt(13, (user.isValidated())?1:0);
		    // The register date is set on the object as well as in the row, so the caller sees the
		    // same timestamp that was stored.
		    user.setRegisterDate(Calendar.getInstance().getTime());
	        pstmt.setTimestamp(14, new Timestamp(user.getRegisterDate().getTime()));
	        pstmt.setBoolean(15, user.isSuspended());
	        // password_expire_c holds a millisecond timestamp; queryUser treats any value at or
	        // below zero as never expiring.
	        pstmt.setLong(16, user.getPasswordExpireTime());
		    pstmt.executeUpdate();
		    
		    // Each of these helpers replaces links only when the matching list on the user is
		    // non-null, so a user built without groups or reply emails gets no link rows.
		    updateUserGroups(user, conn);
		    updateUserReplyEmails(user, conn);
		    
		    // primary email
		    UserEmail primaryEmail=user.getPrimaryEmail();
		    if(primaryEmail!=null)
		    {
		    	// The stored email is forced to primary and verified and tied to the new user and
		    	// its customer. insertUserEmail then repeats the duplicate checks with this
		    	// customer ID and gives the email its own nextID().
		    	primaryEmail.setPrimary(true);
		    	primaryEmail.setVerified(true);
		    	primaryEmail.setUser(user.getId());
		    	primaryEmail.setCustomerID(user.getCustomerID());
		    	primaryEmail.setDate(new Date());
		    	insertUserEmail(primaryEmail, conn);
		    }
		    
		    // Organizations are written last: a null list writes none, and an empty list deletes
		    // existing links and then inserts nothing.
		    updateUserOrganizations(user, conn);
		    
		    } catch (SQLException e) {
		      _logger.error("sql error", e);
		      throw e;
		    } finally{
		      // Closes only the statement and result set; the connection belongs to addUser or
		      // bulkAddUsers.
		      DBUtils.close(null,pstmt,rs);
		    }
		    
		    return user;
	}
	
	/**
	 * Picks the zone to store or show for a user, in this order: first, the user's own
	 * TimeZoneData when it has a zone ID; second, if the user has TimeZoneData without an ID, a
	 * new one built from getTimezoneOffset() with the first JVM zone ID that has that raw offset;
	 * third, the customer's zone when it has an ID; last, the JVM default zone. It never returns
	 * null, but in the second case the ID stays null when no JVM zone has that offset.
	 */
	private TimeZoneData resolveTimeZone(User user){
		if(user.getTimeZoneData()!=null && user.getTimeZoneData().getId()!=null){
			return user.getTimeZoneData();
		}else if(user.getTimeZoneData()!=null){
			TimeZoneData timeZoneData = new TimeZoneData();
			timeZoneData.setOffset(user.getTimezoneOffset());
			// The offset is in minutes and getAvailableIDs wants a raw offset in milliseconds, so
			// 330 becomes 330*60*1000 = 19,800,000 ms. Only raw offsets are matched, so the chosen
			// ID may observe daylight saving even if the given offset did not, and which ID comes
			// first depends on the JVM's zone list.
			String[] ids=TimeZone.getAvailableIDs(user.getTimezoneOffset()*60*1000);
			if(ids.length>0){
				timeZoneData.setId(ids[0]);
			}
			return timeZoneData;
		}
		
		// This point is also reached from queryUser and fillUsers for rows whose time_zone_id_c is
		// null, since the fresh User there has no TimeZoneData yet.
		Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(this.getCustomerID());
		if(customer.getTimeZoneData()!=null && customer.getTimeZoneData().getId()!=null){
			return customer.getTimeZoneData();
		}
		
		TimeZoneData timeZoneData = new TimeZoneData();
		// Uses the default zone's offset at the current instant, so any daylight saving in effect
		// is included, converted from milliseconds to minutes: 7,200,000 / 1000 / 60 = 120.
		timeZoneData.setOffset(
				TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 1000 / 60);
		timeZoneData.setId(TimeZone.getDefault().getID());
		return timeZoneData;
	}
	
	/**
	 * Updates the user's profile, role and links and returns the refreshed user, or null when the
	 * update fails or a role change is refused. For a user whose customer is non-local, the same
	 * update is first applied through DBUtils.getConnection(); only the result from this DAO's
	 * connection is returned. Errors are logged and never thrown.
	 */
	public User modifyUser(User user)
	{
		Connection conn=null;
		Connection customerConn=null;
	    try {
	      conn=this.getConnection();
	      
	      if(user.getCustomerID()!=0 && !DBUtils.isInLocalDB(DaoManager.getInstance().getCustomerDao()
	    		  .getCustomer(user.getCustomerID()).getDataSource()))
	      {
	    	  customerConn=DBUtils.getConnection();
	    	  updateUser(user, customerConn);
	      }
	      return updateUser(user, conn);
	    } catch (NamingException e) {
	      _logger.error("",e);
	      return null;
	    } catch (SQLException e) {
	    	 _logger.error("",e);
	      return null;
	    } finally
	    {
	      DBUtils.close(conn,null,null);
	      DBUtils.close(customerConn,null,null);
	    }
	}
	
	/**
	 * Writes the profile columns, then handles the role separately because moving a user into a
	 * staff role may need a free staff seat. Name and customer are never changed here; the row is
	 * matched by ID and this DAO's customer. Returns null on SQLException or when the role change
	 * is refused; otherwise returns the same user object with its emails reloaded from the
	 * database.
	 */
	private User updateUser(User user, Connection conn)
	{
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("UPDATE user_t SET ");
			sb.append("PASSWORD_C=?, DISPLAY_NAME_C=?, PHONE_C=?, ADDRESS_C=?, POST_CODE_C=?, POST_LCODE_C=?, " +
					"TIME_OFFSET_C=?, time_zone_id_c=?, VALIDATED_C=?, suspended_c=?, password_expire_c=? ");
			// The first UPDATE leaves role_c alone, so the stored role read back below is still
			// the old one and can be compared with the requested role.
			sb.append("WHERE id_c=? AND CUSTOMER_ID_C=?");
			pstmt=conn.prepareStatement(sb.toString());
			pstmt.setString(1, user.getPassword());
			pstmt.setString(2, user.getDisplayName());
			pstmt.setString(3, user.getPhone());
			pstmt.setString(4, user.getAddress());
			pstmt.setString(5, user.getPostCode());
			pstmt.setString(6, user.getPostLocalCode());
			// The time zone is resolved again on every update, so a user whose TimeZoneData lacks
			// an ID gets one derived from its offset here.
			TimeZoneData timeZoneData = resolveTimeZone(user);
			pstmt.setInt(7, timeZoneData.getOffset());
			pstmt.setString(8, timeZoneData.getId());
			pstmt.setInt(9, (user.isValidated())?1:0);
			pstmt.setBoolean(10, user.isSuspended());
			pstmt.setLong(11, user.getPasswordExpireTime());
			pstmt.setLong(12, user.getId());
			pstmt.setLong(13, this.getCustomerID());
			pstmt.executeUpdate();
			
			
			// Reading the user back by ID through queryUser gives the stored role; this is the
			// same join query that serves login lookups.
			User dbUser = getUser(user.getId(), conn);
			if(dbUser!=null && dbUser.getRole()!=user.getRole()){
				// The role change goes ahead when the new role is an end-user role, when the
				// stored role was already a non-end-user role (staff to staff), or when
				// getStaffLeft() reports a free seat. Example: turning an end user into staff with
				// a seat limit of 5 and 5 staff already counted gives getStaffLeft() = 0, so the
				// method returns null. By then the profile UPDATE above has already run, while
				// groups and reply emails are left as they were.
				if(user.isEndUser() || !dbUser.isEndUser() || this.getStaffLeft()>0){
					pstmt.close();
					pstmt=conn.prepareStatement("update user_t set role_c=? where id_c=?");
			    	pstmt.setInt(1, user.getRole());
			    	pstmt.setLong(2, user.getId());
					pstmt.executeUpdate();
					
					pstmt.close();
					// After a role change, all organization links of the user are dropped, and
					// this branch does not re-apply the user's organization list.
					pstmt=conn.prepareStatement("delete from fm_user_organization where user_id_c=?");
			    	pstmt.setLong(1, user.getId());
					pstmt.executeUpdate();
				}else{
					return null;
				}
			}else{
				// Without a role change, the organization links are replaced from
				// user.getOrganizations(); a null list leaves them untouched.
				updateUserOrganizations(user, conn);
			}
			
			
			updateUserGroups(user, conn);
		    updateUserReplyEmails(user, conn);
			
			// Emails are read again so that the returned object shows the stored addresses,
			// primary first, rather than what the caller sent.
			user.setEmails(getUserEmails(user.getId(), conn));
			return user;
		}
		catch(SQLException e)
		{
			_logger.error("",e);
			return null;
		}
		finally
		{
			DBUtils.close(null,pstmt,rs);
		}
	}
	
	/**
	 * Deletes one address row, matched on its row ID alone. Returns true whenever the statement
	 * runs, whether or not a row was removed, and false on SQLException.
	 */
	public boolean deleteUserEmail(UserEmail email)
	{
		Connection aConn=null;
		PreparedStatement pstmt=null;
		
		try {
			aConn=this.getConnection();
			StringBuilder sb=new StringBuilder();
			sb.append("DELETE FROM fm_user_email WHERE ID_C=?");
			pstmt=aConn.prepareStatement(sb.toString());
			pstmt.setLong(1, email.getID());
			pstmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			_logger.error(e);
			return false;
		} finally{
			DBUtils.close(aConn, pstmt, null);
		}
	}
	
	/**
	 * Stores one extra address for a user. A null email gives null, an SQLException is logged and
	 * gives null, and a duplicate address raises ClientException from insertUserEmail to the
	 * caller.
	 */
	public UserEmail addUserEmail(UserEmail email) throws Exception{
		if(email==null)
	    {
	      return null;
	    }
		
		Connection aConn=null;
		Statement stmt=null;
		
		try {
			aConn=this.getConnection();
			return insertUserEmail(email, aConn);
		} catch (SQLException e)
	    {
	      _logger.error(e);
	     
	      return null;
	    } finally{
	    	 DBUtils.close(aConn, stmt, null);
	    }
	}
	
	/**
	 * Rejects the address if it already exists, otherwise inserts it with a fresh ID and returns
	 * the same object with that ID set. The first check uses the customer ID on the email object
	 * and the second uses this DAO's customer; both raise the same ClientException. The connection
	 * is the caller's and is left open.
	 */
	private UserEmail insertUserEmail(UserEmail email, Connection aConn) throws Exception{
		 PreparedStatement pstmt=null;
		 ResultSet rs=null;
		 // check email
		if (emailExists(email, aConn)) {
			throw new ClientException(ServerUtils.createErrorMessage("email_account", email.getEmail(),
					"Already_exists"));
		}
	      
	      try {
	      StringBuilder sb=new StringBuilder();
	      // Any user of this customer who owns the address blocks it, including the same user
	      // adding an address twice.
	      sb.append("SELECT user_id_c FROM fm_user_email WHERE EMAIL_C=? AND CUSTOMER_ID_C=?");
	      pstmt=aConn.prepareStatement(sb.toString());
	      pstmt.setString(1, email.getEmail());
	      pstmt.setLong(2, this.getCustomerID());
	      rs=pstmt.executeQuery();
	      if(rs.next())
	      {
	        throw new ClientException(ServerUtils.createErrorMessage("email_account", email.getEmail(), "Already_exists"));
	      }
	      
	      rs.close();
	      pstmt.close();
	      StringBuilder builder=new StringBuilder();
	      builder.append("INSERT INTO fm_user_email " +
		      		"(ID_C, CUSTOMER_ID_C, user_id_c, EMAIL_C, PRIMARY_C, ADD_TIME_C, VALIDATED_C) VALUES(?,?,?,?,?,?,?)");
	      pstmt=aConn.prepareStatement(builder.toString());
		   email.setID(nextID());
		   pstmt.setLong(1, email.getID());
		   pstmt.setLong(2, this.getCustomerID());
		   pstmt.setLong(3, email.getUser());
		   pstmt.setString(4, email.getEmail());
	       pstmt.setInt(5, (email.isPrimary())?1:0);
	       // ADD_TIME_C is always the current time, not email.getDate(); deleteUnvalidatedEmails
	       // uses this column to expire unverified addresses after eight hours.
	       pstmt.setTimestamp(6, new Timestamp(new Date().getTime()));
		   // VALIDATED_C comes from isVerified(), so addresses added this way stay unverified
		   // until validateEmail runs, unless the caller marked them verified (insertUser does so
		   // for the primary).
		   pstmt.setInt(7, (email.isVerified())?1:0);
		   pstmt.executeUpdate();
		   pstmt.close();
	      } finally {
	    	  DBUtils.close(null, pstmt, rs);
	      }
	   return email;
	}
	
	/**
	 * Overload that owns its connection; it returns null on SQLException instead of an empty list,
	 * so callers can tell a failure from having no addresses.
	 */
	public ArrayList<UserEmail> getUserEmails(long userID)
	{
		Connection aConn=null;
		try {
			aConn=this.getConnection();
			return getUserEmails(userID, aConn);
		} catch (SQLException e)
	    {
	      _logger.error(e);
	      return null;
	    } finally
	    {
	      DBUtils.close(aConn,null,null);
	    }
	}
	
	
	/**
	 * Lists a user's addresses in this customer, primary first because PRIMARY_C is sorted
	 * descending (1 before 0). An empty list means none. The caller keeps ownership of the
	 * connection, and a null connection raises NullPointerException.
	 */
	public ArrayList<UserEmail> getUserEmails(long userID, Connection conn) throws SQLException
	  {
	    if(conn==null)
	    {
	      throw new NullPointerException("Error/ connection null");
	    }
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
	    ArrayList<UserEmail> emails=new ArrayList<UserEmail>();
	    try
	    {
	      StringBuilder sb=new StringBuilder();
	      sb.append("SELECT ID_C, EMAIL_C, PRIMARY_C, VALIDATED_C FROM fm_user_email " +
	      		"WHERE CUSTOMER_ID_C=? AND USER_id_C=? ORDER BY PRIMARY_C DESC");
	      pstmt=conn.prepareStatement(sb.toString());
	      pstmt.setLong(1, this.getCustomerID());
	      pstmt.setLong(2, userID);
	      rs=pstmt.executeQuery();
	      while(rs.next())
	      {
	        UserEmail email=new UserEmail();
	        email.setID(rs.getLong("ID_C"));
	        email.setEmail(rs.getString("EMAIL_C"));
	        email.setCustomerID(this.getCustomerID());
	        email.setUser(userID);
	        email.setPrimary(rs.getInt("PRIMARY_C")==1);
	        email.setVerified(rs.getInt("VALIDATED_C")==1);
	        emails.add(email);
	      }
	    }
	    finally
	    {
	      DBUtils.close(null,pstmt,rs);
	    }
	    return emails;
	  }
	
	
	/**
	 * Returns true when any row in the email's own customer (taken from the UserEmail, not this
	 * DAO) has the same address. The code does no case folding, so the match is whatever the
	 * database's text comparison gives.
	 */
	private boolean emailExists(UserEmail email, Connection conn) throws SQLException
	{
		if(conn==null)
	    {
	      throw new NullPointerException("Error/ connection null");
	    }
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
	    try
	    {
	      StringBuilder sb=new StringBuilder();
	      sb.append("SELECT ID_C FROM fm_user_email WHERE CUSTOMER_ID_C=? AND EMAIL_C=?");
	      pstmt=conn.prepareStatement(sb.toString());
	      pstmt.setLong(1, email.getCustomerID());
	      pstmt.setString(2, email.getEmail());
	      rs=pstmt.executeQuery();
	      if(rs.next())
	      {
	    	  return true;
	      }else{
		      return false; 
	      }
	    }
	    finally
	    {
	      DBUtils.close(null,pstmt,rs);
	    }
	}
	
	/**
	 * Replaces all of a user's group links with the given list. A null list means the links stay
	 * unchanged, while an empty list deletes every link and inserts none. The insert rows go out
	 * as one batch, and the user must already have its ID set.
	 */
	private void updateUserGroups(User user, Connection conn) throws SQLException
	{
		List<Group> groups=user.getGroups();
		if(groups==null)
		{
			return;
		}
		PreparedStatement pstmt=null;
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("DELETE FROM fm_user_group WHERE USER_id_C=? AND CUSTOMER_ID_C=?");
			pstmt=conn.prepareStatement(sb.toString());
			pstmt.setLong(1, user.getId());
			pstmt.setLong(2, this.getCustomerID());
			pstmt.executeUpdate();
			pstmt.close();
			StringBuilder sb1=new StringBuilder();
			sb1.append("INSERT INTO fm_user_group (CUSTOMER_ID_C, USER_id_C, GROUP_ID_C) VALUES(?,?,?)");
			pstmt=conn.prepareStatement(sb1.toString());
			for(Group group : groups)
			{
				pstmt.setLong(1, this.getCustomerID());
				pstmt.setLong(2, user.getId());
				pstmt.setLong(3, group.getID());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}
		finally
		{
			DBUtils.close(null, pstmt, null);
		}
	}
	
	/**
	 * Uses the same replace pattern as updateUserGroups, for reply-email links: a null list leaves
	 * them as they are and an empty list clears them.
	 */
	private void updateUserReplyEmails(User user, Connection conn) throws SQLException{
		List<ReplyEmail> replyEmails = user.getReplyEmails();
		if(replyEmails==null){
			return;
		}
		StringBuilder sb=new StringBuilder();
		sb.append("delete from fm_user_reply_email where customer_id_c=? and user_id_c=?");
		PreparedStatement pstmt=conn.prepareStatement(sb.toString());
		pstmt.setLong(1, this.getCustomerID());
	    pstmt.setLong(2, user.getId());
		pstmt.executeUpdate();
		pstmt.close();
		
		StringBuilder sb1=new StringBuilder();
		sb1.append("insert into fm_user_reply_email (customer_id_c, user_id_c, reply_email_id_c) values(?,?,?)");
		pstmt=conn.prepareStatement(sb1.toString());
		
		for(ReplyEmail replyEmail : replyEmails){
			pstmt.setLong(1, this.getCustomerID());
			pstmt.setLong(2, user.getId());
			pstmt.setLong(3, replyEmail.getId());
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		pstmt.close();
	}
	
	/**
	 * Links one reply email to every user of this customer whose role_c equals userType. Existing
	 * links are not removed first, so this only adds rows. The connection is the caller's: only
	 * the statement and result set are handed to DBUtils.close. SQL errors are logged and
	 * swallowed, so callers cannot tell whether the links were written.
	 */
	public void addReplyEmailToUsers(ReplyEmail replyEmail, Connection conn, int userType){
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		try{
			StringBuilder sb=new StringBuilder();
			sb.append("select id_c from user_t where role_c=");
			sb.append(userType);
			sb.append(" and customer_id_c=");
			sb.append(this.getCustomerID());
			pstmt=conn.prepareStatement(sb.toString());
			rs=pstmt.executeQuery();
			List<Long> adminIds=new ArrayList<Long>();;
			while(rs.next()){
				adminIds.add(rs.getLong("id_c"));
			}
			// IDs are collected first, and the insert batch is sent only when at least one user
			// matched.
			if(adminIds.size()>0){
				sb.setLength(0);
				sb.append("insert into fm_user_reply_email (customer_id_c, user_id_c, reply_email_id_c) values(?,?,?)");
				pstmt=conn.prepareStatement(sb.toString());
				
				for(Long adminId : adminIds){
					pstmt.setLong(1, this.getCustomerID());
					pstmt.setLong(2, adminId);
					pstmt.setLong(3, replyEmail.getId());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			
		}catch(SQLException e){
			_logger.error("",e);
		}finally{
			DBUtils.close(null, pstmt, rs);
		}
	}
	
	/**
	 * Passes role code 1 to addReplyEmailToUsers.
	 */
	public void addReplyEmailToAdmins(ReplyEmail replyEmail, Connection conn){
		addReplyEmailToUsers(replyEmail, conn, 1);
	}
	
	/**
	 * Passes role code 2 to addReplyEmailToUsers.
	 */
	public void addReplyEmailToAgents(ReplyEmail replyEmail, Connection conn){
		addReplyEmailToUsers(replyEmail, conn, 2);
	}
	
	
	/**
	 * Replaces the organization links for the user. In these statements fm_user_organization is
	 * keyed by user alone, with no customer column. A null list leaves the links untouched, and an
	 * empty list removes them all.
	 */
	private void updateUserOrganizations(User user, Connection conn) throws SQLException{
		List<Organization> organizations = user.getOrganizations();
		if(organizations==null){
			return;
		}
		StringBuilder sb=new StringBuilder();
		sb.append("delete from fm_user_organization where user_id_c=?");
		PreparedStatement pstmt=conn.prepareStatement(sb.toString());
		pstmt.setLong(1, user.getId());
		pstmt.executeUpdate();
		pstmt.close();
		
		StringBuilder sb1=new StringBuilder();
		sb1.append("insert into fm_user_organization (user_id_c, organization_id_c) values(?,?)");
		pstmt=conn.prepareStatement(sb1.toString());
		
		for(Organization organization : organizations){
			pstmt.setLong(1, user.getId());
			pstmt.setLong(2, organization.getId());
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		pstmt.close();
	}
	
	/**
	 * Looks up by login name or email address without deleting any unverified emails first.
	 */
	public User getUser(String userName)
	{
		return getUser(userName, false);
	}
	
	/**
	 * With validate set, unverified email rows older than eight hours are deleted before the
	 * lookup. Because this path looks up by name, the user ID passed to the cleanup is -1, so the
	 * cleanup covers every user of this customer, not just the one being fetched. Returns null
	 * when nothing matches or on SQLException.
	 */
	public User getUser(String userName, boolean validate)
	{
		Connection aConn=null;
		try {
			aConn=this.getConnection();
			return getUser(userName, aConn, validate);
		} catch (SQLException e)
	    {
	      _logger.error("",e);
	      return null;
	    } finally
	    {
	      DBUtils.close(aConn, null, null);
	    }
	}

	/**
	 * Returns null both when the ID is unknown and on SQLException.
	 */
	public User getUser(long  userID)
	{
		Connection aConn=null;
		try {
			aConn=this.getConnection();
			return getUser(userID, aConn);
		} catch (SQLException e)
	    {
	      _logger.error("",e);
	      return null;
	    } finally
	    {
	      DBUtils.close(aConn, null, null);
	    }
	}
	
	public User getUser(long userID, Connection conn) throws SQLException{
		return queryUser(null, userID, conn, false);
	}
	
	public User getUser(String userName, Connection conn) throws SQLException{
		return getUser(userName, conn, false);
	}
	
	/**
	 * The -1 user ID only tells queryUser that this is a lookup by name; it is never bound into
	 * the SQL on this path.
	 */
	public User getUser(String userName, Connection conn, boolean validate) throws SQLException{
		return queryUser(userName, -1, conn, validate);
	}
	
	/**
	 * Loads one user with groups, emails, organizations and reply emails, using a single joined
	 * query plus two helper lookups. With userName null the row is matched by ID; otherwise the
	 * string is compared against both the login name and every email address, so a user can be
	 * found by either. The join returns one row per group-and-email combination: the first row
	 * fills in the user, and later rows only add groups and emails not yet seen. Returns null when
	 * no row matches.
	 */
	private User queryUser(String userName, long userID, Connection conn, boolean validate) throws SQLException
	{
		if(validate){
			// userID is -1 for name lookups, which widens the cleanup to the whole customer (see
			// deleteUnvalidatedEmails).
			deleteUnvalidatedEmails(conn, userID);
		}
		User user=null;
	      
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
	    StringBuilder sb=new StringBuilder();
	    sb.append("select u.id_c, u.name_c, u.customer_id_c, u.password_c, u.role_c, u.display_name_c, u.photo_c, u.phone_c, u.address_c, u.post_code_c, u.post_lcode_c, u.time_offset_c, u.time_zone_id_c, u.validated_c, u.register_date_c, u.suspended_c, u.last_login_c, u.password_expire_c, ");
	    sb.append("g.id_c as groupId, g.name_c as groupName, ");
	    sb.append("e.id_c as emailId, e.email_c, e.primary_c, e.add_time_c, e.validated_c as emailValidated from user_t u ");
	    sb.append("left join fm_user_group ug on u.id_c=ug.user_id_c ");
	    sb.append("left join fm_group g on ug.group_id_c=g.id_c ");
	    // The email join also matches the customer column, so addresses filed under another
	    // customer for the same user ID are not picked up.
	    sb.append("left join fm_user_email e on (u.id_c=e.user_id_c and u.customer_id_c=e.customer_id_c) ");
	    sb.append("where (");
	    if(userName==null){
	    	sb.append("u.id_c=? ");
	    }else{
	    	sb.append("u.name_c=? or e.email_c=? ");
	    }
	    sb.append(") and u.customer_id_c=?");
	      
	    // The bind order differs by branch: a name lookup binds the name twice (for name_c and
	    // email_c) and then the customer, three parameters in all; an ID lookup binds the ID and
	    // then the customer, two parameters.
	    pstmt=conn.prepareStatement(sb.toString());
	    if(userName!=null){
	    	pstmt.setString(1, userName);
		    pstmt.setString(2, userName);
		    pstmt.setLong(3, this.getCustomerID());
	    }else{
		    pstmt.setLong(1, userID);
		    pstmt.setLong(2, this.getCustomerID());
	    }
	    rs=pstmt.executeQuery();
	    
	   
	    // These per-call maps, keyed by row ID, remove the repeats caused by the join. Example: a
	    // user in 2 groups with 3 emails returns 6 rows, but ends up with 2 groups and 3 emails.
	    Map<Long, Group> mapGroup=new HashMap<Long, Group>();
	    Map<Long, UserEmail> emailMap=new HashMap<Long, UserEmail>();
	    try
	    {
	      while(rs.next())
	      {
	    	  _logger.debug("Found user in db:"+userName);
	    	  // Only the first row builds the user; the organization lookup also runs just once
	    	  // here, on the same connection.
	    	  if(user==null){
		    	  user=new User();
			      user.setId(rs.getLong("id_c"));
			      user.setName(rs.getString("NAME_C"));
			      user.setCustomerID(rs.getLong("CUSTOMER_ID_C"));
			      user.setPassword(rs.getString("PASSWORD_C"));
			      user.setRole(rs.getInt("ROLE_C"));
			      user.setDisplayName(rs.getString("DISPLAY_NAME_C"));
			      user.setPhoto(rs.getString("PHOTO_C"));
			      user.setPhone(rs.getString("PHONE_C"));
			      user.setAddress(rs.getString("ADDRESS_C"));
			      user.setPostCode(rs.getString("POST_CODE_C"));
			      user.setPostLocalCode(rs.getString("POST_LCODE_C"));
			      // A null zone ID in the row falls back to resolveTimeZone; because the new User
			      // has no TimeZoneData yet, this resolves to the customer's zone or the JVM
			      // default.
			      if(rs.getString("time_zone_id_c")!=null){
			    	  TimeZoneData timeZoneData = new TimeZoneData();
			    	  timeZoneData.setOffset(rs.getInt("time_offset_c"));
			    	  timeZoneData.setId(rs.getString("time_zone_id_c"));
			    	  user.setTimeZoneData(timeZoneData);
			      }else{
			    	  user.setTimeZoneData(resolveTimeZone(user));
			      }
			      user.setValidated(rs.getShort("VALIDATED_C")==1);
			      user.setRegisterDate(rs.getTimestamp("REGISTER_DATE_C"));
			      user.setSuspended(rs.getBoolean("suspended_c"));
			      user.setLastLogin(rs.getTimestamp("last_login_c"));
			      user.setPasswordExpireTime(rs.getLong("password_expire_c"));
			      // A password counts as expired only when an expiry time is set (greater than
			      // zero) and has passed. changePassword stores -1, and an unset column reads as
			      // 0, so both mean no expiry.
			      user.setPasswordExpired(user.getPasswordExpireTime()>0 && System.currentTimeMillis()>user.getPasswordExpireTime());
			      
			      user.setOrganizations(DaoManager.getInstance().getCustomerDao().getUserOrganizations(user.getId(), conn));
		      }
	    	  
	         
	          // load group
	          List<Group> groups=user.getGroups();
	          long groupID=rs.getLong("groupId");
	          // getLong returns 0 for the NULL that the LEFT JOIN produces when the user has no
	          // groups, so groupID > 0 tests whether this row carries a group. The groups list is
	          // created lazily and stays null for a user with no groups.
	          if(groupID>0 && mapGroup.get(groupID)==null)
	          {
	            if(groups==null)
	            {
	              groups=new ArrayList<Group>();
	              user.setGroups(groups);
	            }
	            Group group=new Group();
	            group.setID(groupID);
	            group.setName(rs.getString("groupName"));
	            groups.add(group);
	            mapGroup.put(groupID, group);
	          }
	          
	          // load email
	          List<UserEmail> emails=user.getEmails();
	          long emailID=rs.getLong("emailId");
	          // The same 0-means-absent rule applies to the email side of the join; a user with no
	          // addresses keeps a null email list.
	          if(emailID>0 && emailMap.get(emailID)==null)
	          {
	            if(emails==null)
	            {
	              emails=new ArrayList<UserEmail>();
	              user.setEmails(emails);
	            }
	            UserEmail email=new UserEmail();
	            email.setID(emailID);
	            email.setCustomerID(this.getCustomerID());
	            email.setEmail(rs.getString("EMAIL_C"));
	            email.setUser(user.getId());
	            email.setDate(rs.getTimestamp("ADD_TIME_C"));
	            email.setPrimary(rs.getInt("PRIMARY_C")==1);
	            email.setVerified(rs.getInt("emailValidated")==1);
	            emails.add(email);
	            emailMap.put(emailID, email);
	          }
	      }
	      
	      //reply emails
	      if(user!=null){
	    	  // Reply emails are loaded once, after the loop, and only when a user was found.
	    	  user.setReplyEmails(DaoManager.getInstance().getEmailDao(this.getCustomerID()).getUserReplyEmails(user.getId(), conn));  
	      }
	      
	    }
	    finally
	    {
	      DBUtils.close(null,pstmt,rs);
	    }
	    return user;
	}
	
	/**
	 * Turns the rows of the joined user query used by getUsers and getAllUsers into User objects
	 * appended to users. Rows are grouped by user ID, and each user keeps the position of its
	 * first row, which preserves the SQL order. Each user gets its own maps to drop the group,
	 * email and organization repeats created by the three joins. The result set must carry the
	 * org_id and org_name columns. Unlike queryUser, this method sets neither the expired-password
	 * flag nor the reply emails.
	 */
	private void fillUsers(ResultSet rs, List<User> users) throws SQLException{
		if(rs==null){
			return;
		}
		// The maps are keyed first by user ID and then by group, email or organization ID, because
		// the same group or organization ID can appear under many users.
		Map<Long, Map<Long, Group>> groupMap=new HashMap<Long, Map<Long, Group>>();
	    Map<Long, Map<Long, UserEmail>> emailMap=new HashMap<Long, Map<Long, UserEmail>>();
	    Map<Long, Map<Long, Organization>> organizationMap=new HashMap<Long, Map<Long, Organization>>();
	    
	    Map<Long, User> userMap = new HashMap<Long, User>();
	    while(rs.next())
	    {
	      long userID=rs.getLong("id_c");
	      User user=userMap.get(userID);
	      if(user==null){
	    	  user=new User();
		      user.setId(userID);
		      user.setName(rs.getString("name_c"));
		      user.setCustomerID(rs.getLong("customer_id_c"));
		      user.setPassword(rs.getString("password_c"));
		      user.setRole(rs.getInt("role_c"));
		      user.setDisplayName(rs.getString("display_name_c"));
		      user.setPhoto(rs.getString("photo_c"));
		      user.setPhone(rs.getString("phone_c"));
		      user.setAddress(rs.getString("address_c"));
		      user.setPostCode(rs.getString("post_code_c"));
		      user.setPostLocalCode(rs.getString("post_lcode_c"));
		      user.setValidated(rs.getInt("validated_c")==1);
		      if(rs.getString("time_zone_id_c")!=null){
		    	  TimeZoneData timeZoneData = new TimeZoneData();
		    	  timeZoneData.setOffset(rs.getInt("time_offset_c"));
		    	  timeZoneData.setId(rs.getString("time_zone_id_c"));
		    	  user.setTimeZoneData(timeZoneData);
		      }else{
		    	  // As in queryUser, rows without a zone ID get the customer's zone or the JVM
		    	  // default.
		    	  user.setTimeZoneData(resolveTimeZone(user));
		      }
		      user.setRegisterDate(rs.getTimestamp("register_date_c"));
		      user.setSuspended(rs.getBoolean("suspended_c"));
		      user.setLastLogin(rs.getTimestamp("last_login_c"));
		      user.setPasswordExpireTime(rs.getLong("password_expire_c"));
		      users.add(user);
		      userMap.put(userID, user);
		      
		      groupMap.put(userID, new HashMap<Long, Group>());
		      emailMap.put(userID, new HashMap<Long, UserEmail>());
		      organizationMap.put(userID, new HashMap<Long, Organization>());
	      }
	      
	      
	      // load group
          List<Group> groups=user.getGroups();
          long groupID=rs.getLong("groupId");
          // The inner map always exists here, because the three maps are created together with the
          // user on its first row.
          if(groupID>0 && groupMap.get(user.getId()).get(groupID)==null)
          {
            if(groups==null)
            {
              groups=new ArrayList<Group>();
              user.setGroups(groups);
            }
            Group group=new Group();
            group.setID(groupID);
            group.setName(rs.getString("groupName"));
            groups.add(group);
            groupMap.get(user.getId()).put(groupID, group);
          }
          
          // load email
          List<UserEmail> emails=user.getEmails();
          long emailID=rs.getLong("emailId");
          if(emailID>0 && emailMap.get(user.getId()).get(emailID)==null)
          {
            if(emails==null)
            {
              emails=new ArrayList<UserEmail>();
              user.setEmails(emails);
            }
            UserEmail email=new UserEmail();
            email.setID(emailID);
            email.setCustomerID(this.getCustomerID());
            email.setEmail(rs.getString("email_c"));
            email.setUser(user.getId());
            email.setDate(rs.getTimestamp("add_time_c"));
            email.setPrimary(rs.getInt("primary_c")==1);
            email.setVerified(rs.getInt("emailValidated")==1);
            emails.add(email);
            emailMap.get(user.getId()).put(emailID, email);
          }
          
          // load organizations
          List<Organization> organizations=user.getOrganizations();
          // org_id reads as 0 when the user has no organization row, which skips this block; the
          // organizations list then stays null.
          long orgID=rs.getLong("org_id");
          if(orgID>0 && organizationMap.get(user.getId()).get(orgID)==null)
          {
            if(organizations==null)
            {
              organizations=new ArrayList<Organization>();
              user.setOrganizations(organizations);
            }
            Organization organization=new Organization();
            organization.setId(orgID);
            organization.setName(rs.getString("org_name"));
            organizations.add(organization);
            organizationMap.get(user.getId()).put(orgID, organization);
          }
	    }
	}
	
	/**
	 * Counts distinct login names matching the same filters that getUsers applies, so getUsers can
	 * stop early on zero and report a total. It reads the paging parameters customerID (which
	 * overrides this DAO's customer), query, email_user and roles. A non-numeric role or
	 * customerID raises NumberFormatException, which is caught neither here nor in getUsers.
	 */
	private int countUsers(SimplePagingConfig pagingConfig, UserSearchCondition condition, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		int count=0;
		
		long customerID=this.getCustomerID();
	    if(pagingConfig.getParameter("customerID")!=null)
	    {
	        customerID=Long.parseLong(pagingConfig.getParameter("customerID"));
	    }
	    String query=pagingConfig.getParameter("query");
	    // Boolean.valueOf returns false for null or for anything other than "true" ignoring case,
	    // so the filter is off unless the parameter says true.
	    boolean email_user=Boolean.valueOf(pagingConfig.getParameter("email_user"));
	    String roles=pagingConfig.getParameter("roles");
	    StringBuilder sb=new StringBuilder();
	    sb.append("select count(distinct u.name_c) as cnt from user_t u ");
	 
	    StringBuilder condBuilder=new StringBuilder();
	    condBuilder.append("where u.id_c>=0 and u.customer_id_c=").append(customerID);
	    
	    // roles is a comma-separated list, and blank entries are skipped. Example: "1,2," gives
	    // [1, 2] and the clause " and (u.role_c=1 or u.role_c=2)"; a value made only of blanks
	    // adds no clause.
	    if(roles!=null){
	    	List<Integer> roleList=new ArrayList<Integer>();
	    	String[] array=roles.split(",");
	    	for(String role : array){
	    		if(role!=null && role.trim().length()>0){
	    			roleList.add(Integer.parseInt(role));
	    		}
	    	}
	    	if(roleList.size()>0){
	    		condBuilder.append(" and (");
	    		int size=roleList.size();
	    		for(int i=0; i<size; ++i){
		    		condBuilder.append("u.role_c=").append(roleList.get(i));
		    		if(i<size-1){
		    			condBuilder.append(" or ");
		    		}
	    		}
	    		condBuilder.append(")");
	    	}
	    }
	    
	    if(condition==null)
	    {
	      if(query!=null)
	      {
	    	  // The name pattern is bound lowercased and matched against name_c unchanged, whereas
	    	  // display names are compared with upper() on both sides.
	    	  condBuilder.append(" and (").append("u.name_c like ? ");
	    	  condBuilder.append("or upper(u.display_name_c)").append(" like upper(?))");
	      }
	      
	      if(email_user){
	    	  // Here the email filter is a subquery, because this count query has no email join;
	    	  // getUsers filters the joined e rows instead.
	    	  condBuilder.append(" and u.id_c").append(" in (select distinct user_id_c from fm_user_email where email_c is not null and email_c <>'') ");
		    }
	      
	      sb.append(condBuilder);
	      pstmt=conn.prepareStatement(sb.toString());
	      if(query!=null)
	      {
	    	  pstmt.setString(1, "%"+query.toLowerCase()+"%");
	    	  pstmt.setString(2, "%"+query+"%");
	      }
	      
	    }else{
	    	// With left set, buildSearchConditions appends INNER JOINs to sb. At this point sb
	    	// holds only "select ... from user_t u", so the joins land before the WHERE text
	    	// appended next.
	    	Map<Integer, Object> paramValueMap = buildSearchConditions(condition, sb,condBuilder, true);
	    	sb.append(condBuilder);
	    	
	    	pstmt=conn.prepareStatement(sb.toString());
	    	
	    	// The keys are the 1-based parameter indexes, in the order in which the conditions
	    	// were appended.
	    	for(Map.Entry<Integer, Object> entry : paramValueMap.entrySet()){
	    		pstmt.setObject(entry.getKey(), entry.getValue());
    		}
	    }
	    
	    rs=pstmt.executeQuery();
	    if(rs.next()){
	    	count=rs.getInt("cnt");
	    }
	    
	    rs.close();
	    pstmt.close();
	    if(count==0){
	    	return count;
	    }
	    
	    pstmt.close();
	    
	    return count;
	}
	
	/**
	 * Loads every user of this customer with groups, emails and organizations, with no paging and
	 * no id >= 0 filter, so a virtual user with a negative ID is included. On SQLException the
	 * list holds whatever fillUsers added before the failure.
	 */
	public List<User> getAllUsers(){
		Connection connection=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		List<User> users=new ArrayList<User>();
	    try
	    {
	    	connection=this.getConnection();
	    	StringBuilder fromBuilder=new StringBuilder();
	    	StringBuilder condBuilder=new StringBuilder();
	    	
	    	StringBuilder queryBuilder=new StringBuilder();  
		    queryBuilder.append("select ");
		    queryBuilder.append("u.id_c, u.name_c, u.customer_id_c, u.password_c, u.role_c, u.display_name_c, u.photo_c, u.phone_c, u.address_c, u.post_code_c, u.post_lcode_c, u.time_offset_c, u.time_zone_id_c, u.validated_c, u.register_date_c, u.suspended_c, u.last_login_c, u.password_expire_c, ");
		    queryBuilder.append("g.id_c as groupId, g.name_c as groupName, ");
		    queryBuilder.append("e.id_c as emailId, e.email_c, e.primary_c, e.add_time_c, e.validated_c AS emailValidated, ");
		    queryBuilder.append("o.id_c as org_id, o.name_c as org_name ");
		    
		    fromBuilder.append("from user_t u ");
		    fromBuilder.append("left join  fm_user_group ug on (u.id_c=ug.user_id_c and u.customer_id_c=ug.customer_id_c) ");
		    fromBuilder.append("left join fm_group g on ug.group_id_c=g.id_c ");
		    fromBuilder.append("left join fm_user_email e on (e.user_id_c=u.id_c and e.customer_id_c=u.customer_id_c) ");
		    fromBuilder.append("left join fm_user_organization uo on u.id_c=uo.user_id_c ");
		    fromBuilder.append("left join fm_organization o on o.id_c=uo.organization_id_c ");
		   
		    
		    condBuilder.append("where u.customer_id_c=").append(this.getCustomerID());
		    
		    fromBuilder.append(condBuilder);
			pstmt=connection.prepareStatement(queryBuilder.toString()+fromBuilder.toString());
			
	      rs=pstmt.executeQuery();
	      
	      fillUsers(rs, users);
	      
	    	
	    } catch (SQLException e)
	    {
	      _logger.error("", e);
	    } finally
	    {
	    	DBUtils.close(connection, pstmt, rs);
	    }
	    return users;
	}
	  
	  
	  /**
	   * Fills users with one page of matching users and returns the total match count from
	   * countUsers, not the page size. A zero count returns at once and leaves the list untouched.
	   * The page is chosen by an inner query of distinct user IDs with the same joins, filters and
	   * order, passed to SQL.getPagingSQL with the config's offset and limit; the outer query then
	   * fetches all joined rows for those IDs in the same order. SQL errors are logged, and the
	   * count is still returned.
	   */
	  public int getUsers(SimplePagingConfig pagingConfig, List<User> users, UserSearchCondition condition)
	  {
		int count=0;
	    Connection connection=null;
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
	    try
	    {
	    	connection=this.getConnection();
	    	count=countUsers(pagingConfig, condition, connection);
	    	if(count==0){
	    		return count;
	    	}
	    	
	    	long customerID=this.getCustomerID();
		    if(pagingConfig.getParameter("customerID")!=null)
		    {
		        customerID=Long.parseLong(pagingConfig.getParameter("customerID"));
		    }
		    String query=pagingConfig.getParameter("query");
		    boolean email_user=Boolean.valueOf(pagingConfig.getParameter("email_user"));
		    String roles=pagingConfig.getParameter("roles");
		    
		    // Roles are parsed the same way as in countUsers, so the page and the total use
		    // identical role filters.
		    List<Integer> roleList=new ArrayList<Integer>();
		    if(roles!=null){
		    	String[] array=roles.split(",");
		    	for(String role : array){
		    		if(role!=null && role.trim().length()>0){
		    			roleList.add(Integer.parseInt(role));
		    		}
		    	}
		    }
		    
		    int offset=pagingConfig.getOffset();
		    int pageSize=pagingConfig.getLimit();
		    
	    	StringBuilder fromBuilder=new StringBuilder();
	    	StringBuilder condBuilder=new StringBuilder();
	    	
	    	StringBuilder queryBuilder=new StringBuilder();  
		    queryBuilder.append("select ");
		    queryBuilder.append("u.id_c, u.name_c, u.customer_id_c, u.password_c, u.role_c, u.display_name_c, u.photo_c, u.phone_c, u.address_c, u.post_code_c, u.post_lcode_c, u.time_offset_c, u.time_zone_id_c, u.validated_c, u.register_date_c, u.suspended_c, last_login_c, password_expire_c, ");
		    queryBuilder.append("g.id_c as groupId, g.name_c as groupName, ");
		    queryBuilder.append("e.id_c as emailId, e.email_c, e.primary_c, e.add_time_c, e.validated_c AS emailValidated, ");
		    queryBuilder.append("o.id_c as org_id, o.name_c as org_name ");
		    
		    fromBuilder.append("from user_t u ");
		    fromBuilder.append("left join  fm_user_group ug on (u.id_c=ug.user_id_c and u.customer_id_c=ug.customer_id_c) ");
		    fromBuilder.append("left join fm_group g on ug.group_id_c=g.id_c ");
		    fromBuilder.append("left join fm_user_email e on (e.user_id_c=u.id_c and e.customer_id_c=u.customer_id_c) ");
		    fromBuilder.append("left join fm_user_organization uo on uo.user_id_c=u.id_c ");
		    fromBuilder.append("left join fm_organization o on o.id_c=uo.organization_id_c ");
		   
		    // u.id_c >= 0 leaves out the negative-ID virtual user that getCustomerVirtualUser
		    // creates.
		    condBuilder.append("where u.id_c").append(" >= 0").append(" and u.customer_id_c=").append(customerID);
		    if(roleList.size()>0){
	    		condBuilder.append(" and (");
	    		int size=roleList.size();
	    		for(int i=0; i<size; ++i){
		    		condBuilder.append("u.role_c=").append(roleList.get(i));
		    		if(i<size-1){
		    			condBuilder.append(" or ");
		    		}
	    		}
	    		condBuilder.append(")");
	    	}
		    
		    // sortField is matched against ServiceConstants.USER_FIELD_NAMES and mapped through
		    // USER_FIELDS at the same index. An unknown name, or the entry whose column is null,
		    // leaves orderField null and the list unordered.
		    String sort=pagingConfig.getParameter("sortField");
			String orderField=null;
			if(sort!=null){
				for(int i=0; i<ServiceConstants.USER_FIELD_NAMES.length;++i){
					if(ServiceConstants.USER_FIELD_NAMES[i].equals(sort)){
						orderField=USER_FIELDS[i];
						break;
					}
				}
			}
			
		    
		    if(condition==null)
		    {
		      if(query!=null)
		      {
		    	  condBuilder.append(" and (").append("u.name_c like ? ");
		    	  condBuilder.append("or upper(u.display_name_c) like upper(?))");
		      }
		      
		      if(email_user){
		    	  // This filter applies to the joined e rows, so users without a non-empty address
		    	  // drop out, and for the users that remain only rows with a non-empty address are
		    	  // kept.
		    	  condBuilder.append(" and (e.email_c is not null and e.email_c<>'') ");
			    }
		      
		      String pagingSQL=SQL.getInstance().getPagingSQL(
		    		  "select distinct u.id_c "+fromBuilder.toString()+condBuilder.toString()+
		    		  buildOrderClause(orderField, pagingConfig.getParameter("sortDir")), 
		    		  offset, 
		    		  pageSize);
		      // In the final SQL the outer filter text comes first and the subquery's copy follows
		      // it, so placeholders are numbered outer first, then inner. The order clause is
		      // repeated outside because the IN subquery does not order the final rows.
		      condBuilder.append(" and u.id_c in (select distinct id_c from (").append(pagingSQL).append(") temp) ");
		      condBuilder.append(buildOrderClause(orderField, pagingConfig.getParameter("sortDir")));
		      
		      fromBuilder.append(condBuilder);
			  pstmt=connection.prepareStatement(queryBuilder.toString()+fromBuilder.toString());
			  if(query!=null)
			  {
				  // the condition appears twice: in the outer query and in the paging subquery
				  String nameLike="%"+query.toLowerCase()+"%";
				  String displayNameLike="%"+query+"%";
				  // Example: the query "Ann" binds "%ann%" to indexes 1 and 3 and "%Ann%" to
				  // indexes 2 and 4.
				  pstmt.setString(1, nameLike);
				  pstmt.setString(2, displayNameLike);
				  pstmt.setString(3, nameLike);
				  pstmt.setString(4, displayNameLike);
			  }
		      
		    }else{
		    	// left is false because fromBuilder already has the LEFT JOINs with aliases e, ug
		    	// and uo; the group and organization filters become IN subqueries, and the email
		    	// filter uses the existing e alias.
		    	Map<Integer, Object> paramValueMap = buildSearchConditions(condition, fromBuilder,condBuilder, false);
		    	
		    	buildOrderClause(orderField, pagingConfig.getParameter("sortDir"));
		    	String pagingSQL=SQL.getInstance().getPagingSQL(
			    		  "select distinct u.id_c "+fromBuilder.toString()+condBuilder.toString()+
			    		  buildOrderClause(orderField, pagingConfig.getParameter("sortDir")), 
			    		  offset, 
			    		  pageSize);
		    	condBuilder.append(" and u.id_c in (select distinct id_c from (").append(pagingSQL).append(") temp) ");
		    	condBuilder.append(buildOrderClause(orderField, pagingConfig.getParameter("sortDir")));
		    	
		    	fromBuilder.append(condBuilder);
				
				pstmt=connection.prepareStatement(queryBuilder.toString()+fromBuilder.toString());
				
				// Each condition value is bound twice: at k for the outer filter and at k plus the
				// map size inside the paging subquery. Example: three conditions take indexes 1 to
				// 3 outside and 4 to 6 inside. This numbering depends on buildSearchConditions
				// counting its parameters from 1 without gaps, and holds only if getPagingSQL adds
				// no placeholders of its own.
				for(Map.Entry<Integer, Object> entry : paramValueMap.entrySet()){
					pstmt.setObject(entry.getKey(), entry.getValue());
					pstmt.setObject(entry.getKey()+paramValueMap.size(), entry.getValue());
		    	}
		    }
		    
	      rs=pstmt.executeQuery();
	      
	      fillUsers(rs, users);
	      
	    	
	    } catch (SQLException e)
	    {
	      _logger.error("", e);
	    } finally
	    {
	    	DBUtils.close(connection, pstmt, rs);
	    }
	    return count;
	  }
	
	  /**
	   * Builds the ORDER BY text for a column taken from USER_FIELDS and adds the alias the column
	   * lives under: EMAIL_C (index 1) gets e., o.NAME_C (index 5) already has its alias, and any
	   * other column gets u. Example: REGISTER_DATE_C with sortDir "DESC" gives " order by
	   * u.REGISTER_DATE_C desc"; a null or any other direction gives asc; a null field gives "".
	   */
	  private String buildOrderClause(String orderField, String sortDir)
		{
			if(orderField!=null){
				// only a known direction goes into the SQL text
				String direction="desc".equalsIgnoreCase(sortDir)?"desc":"asc";
				if(UserDao.USER_FIELDS[1].equals(orderField)){
					return " order by e."+orderField + " " + direction;
				}else if(UserDao.USER_FIELDS[5].equals(orderField)){
					return " order by "+orderField + " " + direction;
				}else{
					return " order by u."+orderField + " " + direction;
				}
			}else
			{
				return "";
			}
		}
	  
	  /**
	   * Appends filter clauses for a UserSearchCondition to condBuilder and returns the values to
	   * bind, keyed by 1-based placeholder index in the order appended. With left true, the email,
	   * group and organization filters add INNER JOINs to sb; with left false they use the
	   * caller's existing email join or IN subqueries. A role of 0, a group of -1 and an
	   * organization of -1 each mean no filter. Example: user name "Bob" and phone "55" give " AND
	   * u.NAME_C LIKE ? AND u.PHONE_C LIKE ? and mark_c=?", bound as {1: "%bob%", 2: "%55%", 3: 0
	   * or 1}.
	   */
	  private Map<Integer, Object> buildSearchConditions(UserSearchCondition condition,
	      StringBuilder sb, StringBuilder condBuilder, boolean left){
		  int index=0;
		  Map<Integer, Object> condParamMap = new HashMap<Integer, Object>();
		  
		  if(condition!=null)
		  {
		      if(condition.getRole()!=0)
		      {
		    	  // The role is written into the SQL as a quoted literal, so it takes no
		    	  // placeholder and leaves the index numbering unchanged.
		    	  condBuilder.append(" AND u.ROLE_C=").append("'").append(String.valueOf(condition.getRole())).append("'");
		      }
		      if(condition.getUserName()!=null)
		      {
		    	  condBuilder.append(" AND u.NAME_C LIKE ?");
		    	  // Name and email patterns are lowercased before binding, while the other text
		    	  // filters wrap both sides in upper() instead.
		    	  condParamMap.put(++index, "%"+condition.getUserName().toLowerCase()+"%");
		      }
		      if(condition.getEmail()!=null)
		      {
		    	  if(left){
		    		  sb.append(" INNER JOIN fm_user_email e ON e.USER_id_C=u.id_c ");
		    	  }
		        
		        condBuilder.append(" AND e.EMAIL_C LIKE ? ");
		        condParamMap.put(++index, "%"+condition.getEmail().toLowerCase()+"%");
		      }
		      if(condition.getDisplayName()!=null)
		      {
		    	  condBuilder.append(" AND UPPER(u.DISPLAY_NAME_C) LIKE UPPER(?)");
		    	  condParamMap.put(++index, "%"+condition.getDisplayName()+"%");
		      }
		      if(condition.getPhone()!=null)
		      {
		    	  condBuilder.append( " AND u.PHONE_C LIKE ?");
		    	  condParamMap.put(++index, "%"+condition.getPhone()+"%");
		      }
		      
		      if(condition.getAddress()!=null){
		    	  condBuilder.append(" and upper(u.address_c) like upper(?)");
		    	  condParamMap.put(++index, "%"+condition.getAddress()+"%");
		      }
		      if(condition.getPostCode()!=null){
		    	  condBuilder.append(" and upper(u.post_code_c) like upper(?)");
		    	  condParamMap.put(++index, "%"+condition.getPostCode()+"%");
		      }
		      if(condition.getPostLocalCode()!=null){
		    	  condBuilder.append(" and upper(u.post_lcode_c) like upper(?)");
		    	  condParamMap.put(++index, "%"+condition.getPostLocalCode()+"%");
		      }
		      
		      if(condition.getGroupID()!=-1)
		      {
		    	  if(left){
		    		  sb.append( " INNER JOIN fm_user_group ug ON u.id_C=ug.USER_id_C ");
		    		  // Group and organization IDs are appended as number literals rather than
		    		  // bound, so they take no placeholder index either.
		    		  condBuilder.append(  " AND ug.GROUP_ID_C=").append(condition.getGroupID()).append(" ");
		    	  }else{
		    		  condBuilder.append(" AND u.id_c in (select user_id_c from fm_user_group where group_id_c=").append(condition.getGroupID()).append(")");
		    	  }
		    	  
		      }
		      
		      if(condition.getOrganizationId()!=-1){
		    	  if(left){
		    		  sb.append(" inner join fm_user_organization uo on uo.user_id_c=u.id_c ");
		    		  condBuilder.append(" and uo.organization_id_c=").append(condition.getOrganizationId()).append(" ");
		    	  }else{
		    		  condBuilder.append(" and u.id_c in (select user_id_c from fm_user_organization where organization_id_c=").append(condition.getOrganizationId()).append(") ");
		    	  }
		      }
		      
		      if(condition.getStartDate()!=null)
		      {
		    	  condBuilder.append(" AND u.REGISTER_DATE_C>=?");
		    	  condParamMap.put(++index, new Timestamp(condition.getStartDate().getTime()));
		      }
		      if(condition.getEndDate()!=null)
		      {
		    	  condBuilder.append(" AND u.REGISTER_DATE_C<=?");
		    	  condParamMap.put(++index, new Timestamp(condition.getEndDate().getTime()));
		      }
		      if(condition.getLastLogin()!=null){
		    	  condBuilder.append(" and u.last_login_c<=?");
		    	  condParamMap.put(++index, new Timestamp(condition.getLastLogin().getTime()));
		      }
		      // Whenever a condition is given, this final filter is added, so even an otherwise
		      // empty condition binds one parameter: isSentSpam() as 1 or 0.
		      condBuilder.append(" and mark_c=?");
		      condParamMap.put(++index, condition.isSentSpam()?1:0);
		  }
		  return condParamMap;
	  }
	  
	  /**
	   * Marks this DAO's customer row as validated. For a customer with ID > 0 on a non-local data
	   * source, the same UPDATE first runs through DBUtils.getConnection(). Returns true once the
	   * update on this DAO's connection has run; SQL and naming errors are logged and give false.
	   */
	  public boolean validateCustomer()
	  {
			Connection conn=null;
			Connection customerConn=null;
			PreparedStatement pstmt=null;
			PreparedStatement pstmtCustomer=null;
			try {
				Customer customer=DaoManager.getInstance().getCustomerDao().getCustomer(this.getCustomerID());
				
				if(customer.getId()>0 && !DBUtils.isInLocalDB(customer.getDataSource()))
				{
					customerConn=DBUtils.getConnection();
					pstmtCustomer=customerConn.prepareStatement("UPDATE customer_t SET VALIDATED_C=1 WHERE CUSTOMER_ID_C=?");
				    pstmtCustomer.setLong(1, this.getCustomerID());
				    pstmtCustomer.executeUpdate();
				}
				
				
			    conn=this.getConnection();
			    pstmt=conn.prepareStatement("UPDATE customer_t SET VALIDATED_C=1 WHERE CUSTOMER_ID_C=?");
			    pstmt.setLong(1, this.getCustomerID());
			    pstmt.executeUpdate();
			    return true;
			} catch (SQLException e) {
				_logger.error("",e);
			} catch (NamingException e) {
				_logger.error("",e);
			} finally{
				DBUtils.close(conn, pstmt,null);
				DBUtils.close(customerConn, pstmtCustomer,null);
			}
			return false;
	  }
	  
	  /**
	   * Marks a user who is not yet validated as validated, and optionally replaces the stored
	   * password with its MD5 hex. For a non-local customer the remote copy is handled first; a
	   * ClientException there ("Does_not_exist" or "Already_validated") propagates, and the local
	   * copy is not touched. Returns the result from this DAO's connection; SQL, digest and naming
	   * errors give false.
	   */
	  public boolean validateUser(String userName, boolean isPasswordMD5) throws Exception
	  {
			Connection conn=null;
			Connection customerConn=null;
			Statement stmt=null;
			Statement stmtCustomer=null;
			ResultSet rs=null;
			try {

				Customer customer=DaoManager.getInstance().getCustomerDao().getCustomer(this.getCustomerID());
				
				if(customer.getId()>0 && !DBUtils.isInLocalDB(customer.getDataSource()))
				{
					customerConn=DBUtils.getConnection();
					validateUserRecord(customerConn, userName, isPasswordMD5);
				}
				
			  conn=this.getConnection();
			  return validateUserRecord(conn, userName, isPasswordMD5);
			  
			    
			} catch (SQLException e) {
				_logger.error("",e);
			}catch(NoSuchAlgorithmException e){
				_logger.error("",e);
			} catch (NamingException e) {
				_logger.error("",e);
			} finally{
				DBUtils.close(conn, stmt, rs);
				DBUtils.close(customerConn, stmtCustomer, rs);
			}
			return false;
	  }
	  
	  /**
	   * Throws ClientException when no user has that name in this customer or when the user is
	   * already validated, so this path hashes a password at most once. With isPasswordMD5 the
	   * stored value is read back, hashed by toMD5 and written together with the validated flag;
	   * otherwise only the flag is set. The connection belongs to the caller.
	   */
	  private boolean validateUserRecord(Connection conn, String userName, boolean isPasswordMD5) throws Exception{
		    PreparedStatement pstmt=null;
			ResultSet rs=null;
		  try{
			  pstmt=conn.prepareStatement("select validated_c from user_t where name_c=? and customer_id_c=?");
			  pstmt.setString(1, userName);
			  pstmt.setLong(2, this.getCustomerID());
			  rs=pstmt.executeQuery();
			  if(!rs.next())
			  {
			 	 throw new ClientException(ServerUtils.createErrorMessage("email_account", userName, "Does_not_exist"));
			  }
			  
			  int validated=rs.getInt("validated_c");
			  if(validated==1)
			  {
				  throw new ClientException(ServerUtils.createErrorMessage("Already_validated"));
			  }
			  
			  if(isPasswordMD5)
			  {
				pstmt=conn.prepareStatement("SELECT PASSWORD_C FROM user_t WHERE NAME_C=? AND CUSTOMER_ID_C=?");
				pstmt.setString(1, userName);
				pstmt.setLong(2, this.getCustomerID());
				rs=pstmt.executeQuery();
			    String password=null;
			    if(rs.next())
			    {
			      password=rs.getString("PASSWORD_C");
			    }
				pstmt=conn.prepareStatement("UPDATE user_t SET VALIDATED_C=1, PASSWORD_C=?" +
						" WHERE NAME_C=? AND CUSTOMER_ID_C=?");
				// toMD5 turns a null password into "", so a row whose password column is NULL ends
				// up storing an empty string.
				pstmt.setString(1, toMD5(password));
				pstmt.setString(2, userName);
				pstmt.setLong(3, this.getCustomerID());
				pstmt.executeUpdate();
			  }
			  else
			  {
				pstmt=conn.prepareStatement("UPDATE user_t SET VALIDATED_C=1 WHERE NAME_C=? AND CUSTOMER_ID_C=?");
			    pstmt.setString(1, userName);
			    pstmt.setLong(2, this.getCustomerID());
			    pstmt.executeUpdate();
			  }
		    
			    return true;
			  
		  } catch (SQLException e) {
				_logger.error("",e);
				return false;
			}catch(NoSuchAlgorithmException e){
				_logger.error("",e);
				return false;
			} finally{
				DBUtils.close(null, pstmt, rs);
			}
	  }
	  
	  /**
	   * Logs the delete event, removes the user_t row by ID within this customer, and then deletes
	   * the user's web data directory whether or not a row was removed. Returns true only when a
	   * row was deleted; SQL errors give false.
	   */
	  public boolean deleteUser(User user, User requestUser)
		{
			if(user==null)
			{
				return false;
			}
		    Connection conn=null;
		    PreparedStatement pstmt=null;
		    try {
		    	EventLogger.getInstance().getLogger(this.getCustomerID()).addUserLog("delete", user, requestUser);
		    	conn=this.getConnection();
		    	pstmt=conn.prepareStatement("DELETE FROM user_t WHERE ID_C=? AND CUSTOMER_ID_C=?");
		    	pstmt.setLong(1, user.getId());
		    	pstmt.setLong(2, this.getCustomerID());
		    	int deleted=pstmt.executeUpdate();
		    	
		    	deleteUserWebData(user);
		    	
		    	return deleted>0;
		    } catch (SQLException e) {
		      _logger.error("",e);
		      return false;
		    } finally
		    {
		      DBUtils.close(conn,pstmt,null);
		    }
		}
	  
	  private void deleteUserWebData(User user){
		  try {
			  // FileUtils.deleteDirectory removes the directory recursively and does nothing when
			  // it is missing; an IOException is logged and not passed on.
			  FileUtils.deleteDirectory(new File(ServerConfig.getInstance().getUserWebDataPath(user)));
		  } catch (IOException e) {
			  _logger.error("",e);
		  }
	  }
	  
	  /**
	   * Sets the password of the user with this login name and clears its expiry by storing -1,
	   * which queryUser treats as never expired. The password is stored exactly as given. Returns
	   * the user even when no row matched, and null on SQL errors.
	   */
	  public User changePassword(User user)
	  {
		    Connection conn=null;
		    PreparedStatement pstmt=null;
		    try {
		      conn=this.getConnection();
		      pstmt=conn.prepareStatement("UPDATE user_t SET PASSWORD_C=?, password_expire_c=? WHERE NAME_C=? AND CUSTOMER_ID_C=?");
		      pstmt.setString(1, user.getPassword());
		      pstmt.setLong(2, -1);
		      pstmt.setString(3, user.getName());
		      pstmt.setLong(4, this.getCustomerID());
		      pstmt.executeUpdate();
		      return user;
		    } catch (SQLException e) {
		      _logger.error("",e);
		    } finally
		    {
		      DBUtils.close(conn,pstmt,null);
		    }
		    return null;
	  }
	  
	  /**
	   * Stores the photo name for a login name: first on the remote database when this customer is
	   * non-zero and non-local, then on this DAO's connection. Returns true once the local update
	   * has run; errors give false.
	   */
	  public boolean updatePhoto(String name, String photoName){
		  Connection conn=null;
		  Connection customerConn=null;
		  PreparedStatement pstmt=null;
		  ResultSet rs=null;
		    try {
		      conn=this.getConnection();
		      long customerID=this.getCustomerID();
			  Customer customer=DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
			  String sql="UPDATE user_t SET PHOTO_C=? WHERE NAME_C=? AND CUSTOMER_ID_C=?";
			  if(customer.getId()!=0 && !DBUtils.isInLocalDB(customer.getDataSource()))
			  {
					customerConn=DBUtils.getConnection();
					pstmt=customerConn.prepareStatement(sql);
					pstmt.setString(1, photoName);
					pstmt.setString(2, name);
					pstmt.setLong(3, this.getCustomerID());
					pstmt.executeUpdate();
					pstmt.close();
			  }
		      pstmt=conn.prepareStatement(sql);
		      pstmt.setString(1, photoName);
		      pstmt.setString(2, name);
		      pstmt.setLong(3, this.getCustomerID());
		      pstmt.executeUpdate();
		      return true;
		    } catch (NamingException e) {
			      _logger.error("",e);
			      return false;
		    } catch (SQLException e) {
		      _logger.error("",e);
		      return false;
		    } finally
		    {
		      DBUtils.close(conn,pstmt,rs);
		      DBUtils.close(customerConn,null,null);
		    }
		    
	  }
	  
	  /**
	   * Counts the user's tickets that have MARK_C = 0. It does not use getConnection(): for a
	   * customer with a non-local data source it opens that data source directly, and otherwise,
	   * including for customer 0, it uses the DBUtils connection. Errors are logged and give 0.
	   */
	  public int getNumTickets(long userID)
	  {
		  int num=0;
		  Connection connection=null;
		  PreparedStatement pstmt=null;
		  ResultSet rs=null;
		  try{
			  	long customerID=this.getCustomerID();
			    if(customerID!=0)
			    {
			    	Customer customer=DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
			    	if(!DBUtils.isInLocalDB(customer.getDataSource()))
			    	{
			    		connection=DBUtils.getDataSource(customer.getDataSource()).getConnection();
			    	}else{
			    		connection=DBUtils.getConnection();
			    	}
			    }
			    else
			    {
			    	connection=DBUtils.getConnection();
			    }
			  
			  	StringBuilder sb=new StringBuilder();
			    sb.append("SELECT COUNT(t.ID_C) AS CNT FROM fm_ticket t WHERE t.USER_id_C=?");
			    sb.append(" AND t.MARK_C=0");
			    sb.append(" AND t.CUSTOMER_ID_C=").append(customerID);
			    pstmt=connection.prepareStatement(sb.toString());
			    pstmt.setLong(1, userID);
				rs=pstmt.executeQuery();
				if(rs.next())
				{
					num=rs.getInt("CNT");
				}
		  } catch (NamingException e) {
			  _logger.error("",e);
		  } catch (SQLException e) {
			  _logger.error("",e);
		  }finally{
			  DBUtils.close(connection, pstmt, rs);
		  }
		  return num;
	  }
	  
	/**
	 * Deletes the named users of this customer in one statement and returns true; a null or empty
	 * list does nothing and also returns true. Event log entries and web data removal follow the
	 * delete, for every listed user whether or not a row matched. It uses DBUtils.getConnection()
	 * rather than this DAO's connection.
	 */
	public boolean deleteUsers(List<User> users, User requestUser) {
		if (users == null || users.size() <= 0) {
			return true;
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn=DBUtils.getConnection();
			StringBuilder sb=new StringBuilder();
			sb.append("DELETE FROM user_t WHERE CUSTOMER_ID_C=").append(this.getCustomerID()).append(" ");
			sb.append(" AND (");
			int size=users.size(); 
			// Adds one placeholder per user, joined with OR: three users give "NAME_C=? OR
			// NAME_C=? OR NAME_C=?", bound from index 1 in list order.
			for (int i = 0; i < size; ++i) {
				sb.append("NAME_C=?");
				if (i < size - 1) {
					sb.append(" OR ");
				}
			}
			sb.append(")");
			String strSQL=sb.toString();
			pstmt=conn.prepareStatement(strSQL);
			for (int i = 0; i < size; ++i) {
				pstmt.setString(i + 1, users.get(i).getName());
			}
			pstmt.executeUpdate();
			
			for(User user : users){
				EventLogger.getInstance().getLogger(this.getCustomerID()).addUserLog("delete", user, requestUser);
				deleteUserWebData(user);
			}
			
			return true;
		} catch (NamingException e) {
			_logger.error("", e);
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, pstmt, null);
		}
		return false;
	}
	
	/**
	 * Lists the users of the given customer whose role is 0, 1 or 2, each filled with only ID,
	 * name and email addresses. Rows are grouped by login name in first-seen order. The customerID
	 * argument filters the query, while the emails are stamped with this DAO's customer ID. Any
	 * exception is logged, and the list gathered so far is returned.
	 */
	public ArrayList<User> getAllTechnicians(long customerID)
	{
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		ArrayList<User> users=new ArrayList<User>();
		try
		{
			conn=DBUtils.getConnection();
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT u.id_c as uid, u.NAME_C, e.ID_C, e.EMAIL_C ");
			sb.append("FROM user_t u ");
			sb.append("LEFT JOIN fm_user_email e ON (e.USER_id_C=u.id_C AND e.CUSTOMER_ID_C=u.CUSTOMER_ID_C) ");
			sb.append("WHERE u.CUSTOMER_ID_C=").append(customerID);
			sb.append(" AND (u.ROLE_C=").append(2);
			sb.append(" OR u.ROLE_C=").append(1);
			sb.append(" OR u.ROLE_C=").append(0);
			sb.append(") ");
			pstmt=conn.prepareStatement(sb.toString());
			rs=pstmt.executeQuery();
			Map<String, Map<Long, UserEmail>> emailMap=new HashMap<String, Map<Long, UserEmail>>();
			Map<String, User> usersMap=new HashMap<String, User>();
			while(rs.next())
			{
				// user
				String name=rs.getString("NAME_C");
				User user=usersMap.get(name);
				if(user==null)
				{
					user=new User();
					user.setId(rs.getLong("uid"));
					user.setName(name);
					users.add(user);
					usersMap.put(name, user);
					emailMap.put(name, new HashMap<Long, UserEmail>());
				}
				// email
				List<UserEmail> emails=user.getEmails();
				// ID_C here is the email row ID (the user ID is aliased to uid); 0 means the LEFT
				// JOIN found no address.
				long emailID=rs.getLong("ID_C");
				if(emailID>0 && emailMap.get(name).get(emailID)==null)
				{
					if(emails==null)
		            {
		              emails=new ArrayList<UserEmail>();
		              user.setEmails(emails);
		            }
		            UserEmail email=new UserEmail();
		            email.setID(emailID);
		            email.setCustomerID(this.getCustomerID());
		            email.setUser(user.getId());
		            email.setEmail(rs.getString("EMAIL_C"));
		            emails.add(email);
		            emailMap.get(name).put(emailID, email);
				}
			}
		}
		catch(Exception e)
		{
			_logger.error("",e);
		}
		finally
		{
			DBUtils.close(conn, pstmt, rs);
		}
		return users;
	}
	
	/**
	 * Returns true when a row with this login name exists in this customer; the caller owns the
	 * connection.
	 */
	private boolean userExists(String userName, Connection conn) throws SQLException
	  {
	    if(conn==null)
	    {
	      throw new NullPointerException("Error/ connection null");
	    }
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
	    String strSQL="SELECT NAME_C FROM user_t WHERE NAME_C=? AND CUSTOMER_ID_C=?";
	    try
	    {
	      pstmt=conn.prepareStatement(strSQL);
	      pstmt.setString(1, userName);
	      pstmt.setLong(2, this.getCustomerID());
	      rs=pstmt.executeQuery();
	      if(!rs.next())
	      {
	    	  return false;
	      }
	    }
	    finally
	    {
	      DBUtils.close(null,pstmt,rs);
	    }
	    return true;
	  }
	  
	  /**
	   * Replaces the user's groups with the groups matched by name in this customer; any group not
	   * found is created through CustomerDao.addGroup with a new ID. Groups with a null or blank
	   * name are dropped, and a null or empty list is left as it is. The same statement is
	   * executed again for each name.
	   */
	  private void resolveUserGroups(User user, Connection conn) throws SQLException
	  {
	    List<Group> groups=user.getGroups();
	    if(groups==null || groups.size()==0)
	    {
	      return;
	    }
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
	    try
	    {
	      pstmt=conn.prepareStatement("SELECT ID_C FROM fm_group WHERE CUSTOMER_ID_C=? AND NAME_C=?");
	      List<Group> newGroups=new ArrayList<Group>();
	      user.setGroups(newGroups);
	      for(Group group : groups)
	      {
	    	if(group.getName()==null || group.getName().trim().length()==0)
	    	{
	    		continue;
	    	}
	        pstmt.setLong(1, this.getCustomerID());
	        pstmt.setString(2, group.getName());
	        rs=pstmt.executeQuery();
	        if(rs.next())
	        {
	          group.setID(rs.getLong("ID_C"));
	        }
	        else
	        {
	          group.setID(nextID());
	          group.setCustomerID(this.getCustomerID());
	          DaoManager.getInstance().getCustomerDao().addGroup(group);
	        }
	        newGroups.add(group);
	      }
	    }
	    finally
	    {
	      DBUtils.close(null,pstmt,rs);
	    }
	  }
	  
	  /**
	   * Returns how many more staff users may be added; zero or less means none. Hosted edition:
	   * customers whose edition is 3 always get 1, and others get the preference's maximum staff
	   * count minus getAdminCount(). Licensed, or unlicensed on a standard server: ServerSettings'
	   * maximum user count minus an admin count taken from com.common.server.CustomerDao on an MSP
	   * server and from this customer's UserDao otherwise. Any other setup gives 0. Example: a
	   * maximum of 10 with 7 users whose role is not 3 leaves 3.
	   */
	  public int getStaffLeft(){
		  if(CommonServlet.getConfig().isHostedEdition()){
			  Customer customer=DaoManager.getInstance().getCustomerDao().getCustomer(this.getCustomerID());
			  if(customer.getEdition()==3){
				  return 1;
			  }else{
				  // getAdminCount returns Integer.MAX_VALUE when it fails, which makes this
				  // difference negative and so allows no new staff.
				  int adminCount=DaoManager.getInstance().getUserDao(this.getCustomerID()).getAdminCount();
				  int userCount=DaoManager.getInstance().getPrefDao(this.getCustomerID()).getMaxStaffCount();
				  return userCount-adminCount;
			  }
		  } else if((CommonServlet.getConfig().isLicensed()) 
				  || (!CommonServlet.getConfig().isLicensed() && ServerSettings.getInstance().isStandard())){
			  int adminCount=0;
			  if(ServerSettings.getInstance().isMsp()){
				  adminCount=com.common.server.CustomerDao.getInstance().getAdminCount();
			  }else{
				  adminCount=DaoManager.getInstance().getUserDao(this.getCustomerID()).getAdminCount();
			  }
			  
			  int userCount=ServerSettings.getInstance().getMaxUserCount();
			  
			  return userCount-adminCount;
		  } else{
			  return 0;
		  }
	  }
	  
	  /**
	   * Imports a list of users. Names already present in this customer are updated (display name,
	   * phone, groups) when update is set, and skipped otherwise. New users get their
	   * organizations resolved by name and are then inserted; users whose role is not 3 are
	   * inserted only while staff seats remain, counted down from a single getStaffLeft() call. A
	   * failing insert is logged and the loop moves on; any other error ends the import, keeping
	   * what was done so far.
	   */
	  public void bulkAddUsers(List<User> users, boolean update)
	  {
	    if(users==null)
	    {
	      return;
	    }
	    Connection conn=null;
	    PreparedStatement pstmt=null;
	    PreparedStatement localPstmt=null;
	    try
	    {
	      int userLeftCount = getStaffLeft();
	      conn=this.getConnection();
		  
	      for(User user : users)
	      {
	    	  // Existence is checked by login name only, within this customer.
	    	  if(userExists(user.getName(), conn))
	    	  {
	    		  if(update)
	    		  {
	    			  // One UPDATE statement is prepared on first use and gets one batch entry per
	    			  // existing user; the batch runs only after the loop.
	    			  if(pstmt==null){
	    				  pstmt=conn.prepareStatement(
	    						  "UPDATE user_t SET DISPLAY_NAME_C=?," +
	    						  " PHONE_C=? WHERE NAME_C=? AND CUSTOMER_ID_C=?");
	    			  }
	    			  pstmt.setString(1, user.getDisplayName());
	    			  pstmt.setString(2, user.getPhone());
	    			  pstmt.setString(3, user.getName());
	    			  pstmt.setLong(4, this.getCustomerID());
	    			  pstmt.addBatch();
	    			  // Group names are turned into IDs (creating missing groups) and then written
	    			  // against the stored user's ID, because the imported object has no ID of its
	    			  // own.
	    			  this.resolveUserGroups(user, conn);
	    			  User dbUser = getUser(user.getName(), conn);
	    			  dbUser.setGroups(user.getGroups());
	    			  updateUserGroups(dbUser, conn);
	    		  }
	    		  // Clearing the groups makes the final updateUserGroups loop skip this user,
	    		  // whose links were already written just above.
	    		  user.setGroups(null);
	    		  continue;
	    	  }
	    	  
	    	  try {
	    		// resolve organizations first
	    		if(user.getOrganizations()!=null && user.getOrganizations().size()>0){
	    			List<Organization> newOrganizations = new ArrayList<Organization>();
	    			for(Organization organization : user.getOrganizations()){
	    				if(organization.getName()==null){
	    					continue;
	    				}
	    				// Each organization is looked up by name: a found ID (> 0) is reused, and
	    				// otherwise CustomerDao.addOrganization creates one. Nameless
	    				// organizations are dropped, and the resolved list replaces the original
	    				// only when it is non-empty.
	    				long id = DaoManager.getInstance().getCustomerDao().getOrganizationId(this.getCustomerID(), organization.getName(), conn);
	    				if(id>0){
	    					organization.setId(id);
	    					newOrganizations.add(organization);
	    				}else{
	    					Organization newOrganization = DaoManager.getInstance().getCustomerDao().addOrganization(organization, conn);
	    					if(newOrganization!=null){
	    						newOrganizations.add(newOrganization);
	    					}
	    				}
	    			}
	    			if(newOrganizations.size()>0){
	    				user.setOrganizations(newOrganizations);
	    			}
	    		}
		        // Role 3 users are inserted without using a seat; other roles need userLeftCount >
		        // 0 and use one up. Example: with 2 seats, three new staff rows insert the first
		        // two and skip the third without an error.
		        if (user.getRole() != 3) {
			        if (userLeftCount > 0) {
				        this.insertUser(user, conn);
				        --userLeftCount;
			        }
		        } else {
			        this.insertUser(user, conn);
		        }
			} catch (Exception e) {
				_logger.error("",e);
			}
	      }
	      if(pstmt!=null)
	      {
	    	  // Display name and phone updates for existing users are written only here, after all
	    	  // new users have been inserted.
	    	  pstmt.executeBatch();
	      }
	      if(localPstmt!=null){
	    	  localPstmt.executeBatch();
	      }
	      // Runs updateUserGroups for every listed user. Existing users were set to null groups
	      // above and are skipped, while inserted users have the group links insertUser already
	      // wrote replaced with the same list.
	      for(User user : users)
	      {
	    	  updateUserGroups(user, conn);
	      }
	    }
	    catch(Exception e)
	    {
	      _logger.error("",e);
	    }
	    finally
	    {
	      DBUtils.close(conn, pstmt, null);
	    }
	  }
	  
	  /**
	   * Counts users of this customer whose role is not 3. Returns Integer.MAX_VALUE when the
	   * query yields no row or fails, so callers that subtract it from a limit see no room left.
	   */
	  public int getAdminCount()
	  {
		Connection conn=null;
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
		try {
			conn=this.getConnection();
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT COUNT(NAME_C) AS CNT FROM user_t WHERE ROLE_C<>? ");
		  	sb.append(" AND CUSTOMER_ID_C=?");
		  			
		    pstmt=conn.prepareStatement(sb.toString());
		    
		    pstmt.setInt(1, 3);
		    pstmt.setLong(2, this.getCustomerID());
		    rs=pstmt.executeQuery();
		    if(rs.next()){
		    	return(rs.getInt("CNT"));
		    }
		    return Integer.MAX_VALUE;
		} catch (Exception e) {
			_logger.error(e);
			return Integer.MAX_VALUE;
		} finally{
			DBUtils.close(conn,pstmt,rs);
		}
	  }
	  
		/**
		 * Returns the lowercase hex MD5 digest of the string's bytes in the platform's default
		 * charset, always 32 characters long; null gives "". Each byte is masked with 0xff so that
		 * negative bytes print as two hex digits, and single digits get a leading zero: byte 0x0A
		 * prints "0a" and byte -1 prints "ff".
		 */
		public String toMD5(String src) throws NoSuchAlgorithmException
		{
		  if(src==null)
		  {
		    return "";
		  }
		  MessageDigest md = MessageDigest.getInstance("MD5");
		  byte[] bytes = src.getBytes();
		 
		  byte[] digest = md.digest(bytes);
		  
		  StringBuffer sb = new StringBuffer();
		  for (byte b : digest) {
		      String s = Integer.toHexString(0xff & b);
		      if(s.length()==1)
		      {
		        sb.append("0");
		      }
		      sb.append(s);
		  }
		  
		  return sb.toString();
		}

		/**
		 * Makes one address the user's only primary one: all of the user's rows in this customer
		 * are cleared, then the row with this ID is set, and both updates are committed together
		 * with auto-commit turned off. The email must carry both its user ID and its row ID.
		 * Returns false on SQLException.
		 */
		public boolean setPrimaryEmail(UserEmail email)
		{
		  Connection conn=null;
		  PreparedStatement pstmt=null;
		  try {
			  conn=this.getConnection();
			  conn.setAutoCommit(false);
			  StringBuilder sb=new StringBuilder();
			  sb.append("UPDATE fm_user_email SET PRIMARY_C=0 WHERE user_id_c=? AND CUSTOMER_ID_C=?");
			  pstmt=conn.prepareStatement(sb.toString());
			  pstmt.setLong(1, email.getUser());
			  pstmt.setLong(2, this.getCustomerID());
			  pstmt.executeUpdate();
			  StringBuilder sb2=new StringBuilder();
			  sb2.append("UPDATE fm_user_email SET PRIMARY_C=1 WHERE ID_C=?");
			  pstmt=conn.prepareStatement(sb2.toString());
			  pstmt.setLong(1, email.getID());;
			  pstmt.executeUpdate();
			  conn.commit();
			  return true;
		  }
		  catch(SQLException e)
		  {
		    _logger.error(e);
		    return false;
		  }
		  finally
		  {
		    DBUtils.close(conn, pstmt,null);
		  }
		  
		}
		
		/**
		 * Marks the user's matching address in this customer as verified, which also exempts it
		 * from deleteUnvalidatedEmails. Returns true when the statement runs, even if no row
		 * matched.
		 */
		public boolean validateEmail(User user, String email)
		{
		  Connection conn=null;
		  PreparedStatement pstmt=null;
		  try {
			  conn=this.getConnection();
			  StringBuilder sb=new StringBuilder();
			  sb.append("UPDATE fm_user_email SET VALIDATED_C=1 WHERE CUSTOMER_ID_C=? AND USER_id_C=? AND EMAIL_C=?");
			  pstmt=conn.prepareStatement(sb.toString());
			  pstmt.setLong(1, this.getCustomerID());
			  pstmt.setLong(2, user.getId());
			  pstmt.setString(3, email);
			  pstmt.executeUpdate();
			  return true;
		  }
		  catch(SQLException e)
		  {
		    _logger.error(e);
		    return false;
		  }
		  finally
		  {
		    DBUtils.close(conn, pstmt,null);
		  }
		  
		}
		
		/**
		 * Deletes unverified addresses added more than eight hours ago, that is 8*60*60*1000 =
		 * 28,800,000 ms before now. A userID above zero limits the delete to that user; zero or -1
		 * covers every user of this customer. The statement is closed here, and the connection is
		 * left to the caller.
		 */
		private void deleteUnvalidatedEmails(Connection conn, long userID) throws SQLException{
			if(conn==null)
			{
			  throw new NullPointerException("Error: connection is null");
			}
			
			StringBuilder sb=new StringBuilder();
			sb.append("DELETE FROM fm_user_email WHERE ");
			sb.append("CUSTOMER_ID_C=? AND VALIDATED_C=0 AND ADD_TIME_C<?");
			if(userID>0){
				sb.append(" AND USER_id_C=?");
			}
			PreparedStatement pstmt=conn.prepareStatement(sb.toString());
			try{
				long time=System.currentTimeMillis()-8*60*60*1000;
				pstmt.setLong(1, this.getCustomerID());
				pstmt.setTimestamp(2, new Timestamp(time));
				if(userID>0){
					pstmt.setLong(3, userID);
				}
				pstmt.executeUpdate();
			}finally{
				DBUtils.close(null, pstmt, null);
			}
		}
		
		public void applyOrganization(Organization organization)
		{
		  Connection conn=null;
		  PreparedStatement pstmt=null;
		  ResultSet rs=null;
		  List<Domain> domains=organization.getDomains();
		  if(domains==null || domains.size()==0)
		  {
		    return;
		  }
		  StringBuilder sb=new StringBuilder();
		  StringBuilder sb1=new StringBuilder();
		  sb.append("select user_id_c from fm_user_email ");
		  sb1.append("where customer_id_c=").append(this.getCustomerID()).append(" and (");
		  int size=domains.size();
		  for(int i=0; i<size; ++i)
		  {
		    sb1.append("email_c like ? ");
		    if(i<size-1)
		    {
		      sb1.append(" or ");
		    }
		  }
		  sb1.append(") ");
		  try {
		      conn=this.getConnection();
		      sb.append(sb1);
		      pstmt=conn.prepareStatement(sb.toString());
		      for(int i=0; i<size; ++i)
		      {
		    	  pstmt.setString(i+1, "%@"+domains.get(i).getDomain());
		      }
    		  rs=pstmt.executeQuery();
    		  StringBuilder sb2=new StringBuilder();
    		  sb2.append("insert into fm_user_organization(user_id_c, organization_id_c) values(?,?)");
    		  pstmt=conn.prepareStatement(sb2.toString());
    		  while(rs.next())
    		  {
    			  pstmt.setLong(1, rs.getLong("user_id_c"));
    			  pstmt.setLong(2, organization.getId());
    			  pstmt.addBatch();
    		  }
		      pstmt.executeBatch();
		  } catch (SQLException e) {
		    _logger.error("",e);
		  } finally
		  {
		    DBUtils.close(conn, pstmt, rs);
		  }
		}
		
		
		/**
		 * Returns the ticket templates the user may use: always the user's own and, for a
		 * non-end-user unless omitCompany is set, also every type 2 template plus type 1 templates
		 * owned by anyone who shares one of the user's groups. Groups come from the User object as
		 * passed in, not from the database. Templates whose XML no longer converts to a Ticket are
		 * deleted and left out.
		 */
		public ArrayList<TicketTemplate> getTicketTemplates(User user, boolean omitCompany){
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			ArrayList<TicketTemplate> ticketTemplates=new ArrayList<TicketTemplate>();
			try
			{
				conn=this.getConnection();
				StringBuilder sb=new StringBuilder();
				sb.append("select id_c, name_c, template_c, type_c from fm_ticket_template where customer_id_c=? ");
				sb.append(" and (user_id_c=? ");
				if(!user.isEndUser() && !omitCompany){
					sb.append(" or type_c=").append(2);
					List<Group> groups=user.getGroups();
					if(groups!=null && groups.size()>0){
						// Group IDs are inlined as literals: groups 5 and 9 give " or (type_c=1
						// and user_id_c in (select user_id_c from fm_user_group where group_id_c=5
						// or group_id_c=9))".
						sb.append(" or (type_c=").append(1);
						sb.append(" and user_id_c in (select user_id_c from fm_user_group where ");
						int size=groups.size();
						for(int i=0; i<size; ++i){
							sb.append("group_id_c=").append(groups.get(i).getID());
							if(i<size-1){
								sb.append(" or ");
							}
						}
						sb.append("))");
					}
				}
				sb.append(")");
				pstmt=conn.prepareStatement(sb.toString());
				pstmt.setLong(1, this.getCustomerID());
				pstmt.setLong(2, user.getId());
				rs=pstmt.executeQuery();
				while(rs.next())
				{
					TicketTemplate template=new TicketTemplate();
					long id=rs.getLong("id_c");
					template.setID(id);
					template.setName(rs.getString("name_c"));
					template.setType(rs.getInt("type_c"));
					String xml=rs.getString("template_c");
					template.setCustomerID(this.getCustomerID());
					try {
						template.setTicket((Ticket)ObjectXMLConvertor.getInstance().fromXML(xml));
					} catch (Exception e) {
						PreparedStatement deleteStmt=null;
						try{
							deleteStmt=conn.prepareStatement("delete from fm_ticket_template where id_c=?");
							deleteStmt.setLong(1, id);
							deleteStmt.executeUpdate();
						}catch(Exception ex){
							_logger.warn("Cannot delete template:"+id);
						}finally{
							DBUtils.close(null, deleteStmt, null);
						}
						continue;
					}
					ticketTemplates.add(template);
				}
			}catch(SQLException e){
				_logger.error("",e);
			}finally
			{
				DBUtils.close(conn, pstmt, rs);
			}
			return ticketTemplates;
		}
		
		/**
		 * The canned replies the user keeps.
		 */
		public ArrayList<CannedReply> getCannedReplies(User user){
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			ArrayList<CannedReply> replies=new ArrayList<CannedReply>();
			try
			{
				conn=this.getConnection();
				pstmt=conn.prepareStatement("select id_c, title_c, reply_c from fm_canned_reply where customer_id_c=? and user_id_c=?");
				pstmt.setLong(1, this.getCustomerID());
				pstmt.setLong(2, user.getId());
				rs=pstmt.executeQuery();
				while(rs.next())
				{
					CannedReply reply=new CannedReply();
					reply.setID(rs.getLong("id_c"));
					reply.setTitle(rs.getString("title_c"));
					reply.setReply(rs.getString("reply_c"));
					replies.add(reply);
				}
			}catch(SQLException e){
				// SQL errors are logged, and the replies read so far, possibly none, are returned.
				_logger.error("",e);
			}finally
			{
				DBUtils.close(conn, pstmt, rs);
			}
			return replies;
		}

		/**
		 * Stores a new canned reply of the user; answers it with its ID, or null when it failed.
		 */
		public CannedReply addCannedReply(CannedReply reply, User user){
			Connection conn=null;
			PreparedStatement pstmt=null;
			try
			{
				conn=this.getConnection();
				// The ID is assigned before the insert, so after a failed insert the reply still
				// holds that unused ID even though null is returned.
				reply.setID(nextID());
				pstmt=conn.prepareStatement("insert into fm_canned_reply (id_c, customer_id_c, user_id_c, title_c, reply_c) values(?, ?, ?, ?, ?)");
				pstmt.setLong(1, reply.getID());
				pstmt.setLong(2, this.getCustomerID());
				pstmt.setLong(3, user.getId());
				pstmt.setString(4, reply.getTitle());
				pstmt.setString(5, reply.getReply());
				pstmt.executeUpdate();
				return reply;
			}catch(SQLException e){
				_logger.error("",e);
			}finally
			{
				DBUtils.close(conn, pstmt, null);
			}
			return null;
		}
		
		/**
		 * Saves a template. With an ID above zero, it updates the name, XML and type of that row
		 * and leaves the owner and customer as stored; otherwise it takes a new ID, stamps this
		 * customer and inserts the template with user as owner. The Ticket is stored as XML from
		 * ObjectXMLConvertor. A null template, a null ticket or an SQL error gives null.
		 */
		public TicketTemplate addTicketTemplate(TicketTemplate template, User user)
		{
			if(template==null)
			{
				return null;
			}
			if(template.getTicket()==null){
				return null;
			}
			Connection conn=null;
			PreparedStatement pstmt=null;
		    try {
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			     if(template.getID()>0){
			    	 sb.append("update fm_ticket_template set name_c=?, template_c=?, type_c=? where id_c=?");
			    	 pstmt=conn.prepareStatement(sb.toString());
					    pstmt.setString(1, template.getName());
					    pstmt.setString(2, ObjectXMLConvertor.getInstance().toXML(template.getTicket()));
					    pstmt.setInt(3, template.getType());
					    pstmt.setLong(4, template.getID());
					    pstmt.executeUpdate();
			     }else{
			    	 template.setID(nextID());
			    	 template.setCustomerID(this.getCustomerID());
					 sb.append("insert into fm_ticket_template (id_c, name_c, customer_id_c, user_id_c, template_c, type_c) values(?, ?, ?, ?, ?, ?)");
					 pstmt=conn.prepareStatement(sb.toString());
					 pstmt.setLong(1, template.getID());
					 pstmt.setString(2, template.getName());
					 pstmt.setLong(3, this.getCustomerID());
					 pstmt.setLong(4, user.getId());
					 pstmt.setString(5, ObjectXMLConvertor.getInstance().toXML(template.getTicket()));
					 pstmt.setInt(6, template.getType());
					 pstmt.executeUpdate();
			     }
			     return template;
			} catch (SQLException e) {
			    _logger.error("",e);
			    
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		    
		   return null; 
		}
		
		/**
		 * Deletes the template row by ID alone; returns true when the statement runs, whether or
		 * not a row existed.
		 */
		public boolean deleteTicketTemplate(long id)
		{
			Connection conn=null;
			PreparedStatement pstmt=null;
		    try {
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			     
				 sb.append("delete from fm_ticket_template where id_c=?");
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.setLong(1, id);
				 pstmt.executeUpdate();
			     return true;
			} catch (SQLException e) {
			    _logger.error("",e);
			    
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		    
		   return false; 
		}
		
		/**
		 * Deletes several templates in one statement of literal IDs joined by OR: [4, 7] gives
		 * "id_c=4 or id_c=7". A null or empty list does nothing and returns true.
		 */
		public boolean deleteTicketTemplates(List<Long> ids)
		{
			if(ids==null || ids.size()==0){
				return true;
			}
			Connection conn=null;
			PreparedStatement pstmt=null;
		    try {
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			     
			    sb.append("delete from fm_ticket_template where ");
			    int size=ids.size();
			    for(int i=0; i<size; ++i)
			    {
			      sb.append("id_c=").append(ids.get(i));
			      if(i<size-1)
			      {
			        sb.append(" or ");
			      }
			    }
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.executeUpdate();
			     return true;
			} catch (SQLException e) {
			    _logger.error("",e);
			    
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		    
		   return false; 
		}
		
		/**
		 * Returns the ticket views the user may use: the user's own and, unless omitCompany is
		 * set, all type 2 views plus type 1 views owned by users who share one of the user's
		 * groups. Unlike getTicketTemplates, there is no end-user check. An order_c or
		 * group_order_c of 1 reads as DESCENDING, and any other value as ASCENDING. Views whose
		 * condition or column XML fails to convert are deleted and skipped.
		 */
		public ArrayList<TicketView> getTicketViews(User user, boolean omitCompany){
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			ArrayList<TicketView> ticketViews=new ArrayList<TicketView>();
			try
			{
				conn=this.getConnection();
				StringBuilder sb=new StringBuilder();
				sb.append("select id_c, name_c, customer_id_c, user_id_c, conditions_c, order_field_c, order_c, group_field_c, group_order_c, view_columns_c, type_c from fm_ticket_view where customer_id_c=?");
				sb.append(" and (user_id_c=? ");
				if(!omitCompany){
					sb.append( " or type_c=").append(2);
					List<Group> groups=user.getGroups();
					if(groups!=null && groups.size()>0){
						sb.append(" or (type_c=").append(1);
						sb.append(" and user_id_c in (select user_id_c from fm_user_group where ");
						int size=groups.size();
						for(int i=0; i<size; ++i){
							sb.append("group_id_c=").append(groups.get(i).getID());
							if(i<size-1){
								sb.append(" or ");
							}
						}
						sb.append("))");
					}
				}
				sb.append(")");
				pstmt=conn.prepareStatement(sb.toString());
				pstmt.setLong(1, this.getCustomerID());
				pstmt.setLong(2, user.getId());
				
				rs=pstmt.executeQuery();
				while(rs.next())
				{
					TicketView view=new TicketView();
					
					view.setId(rs.getLong("id_c"));
					view.setName(rs.getString("name_c"));
					view.setCustomerId(this.getCustomerID());
					view.setUser(user);
					String conditionXML=rs.getString("conditions_c");
					String xml=rs.getString("view_columns_c");
					view.setCustomerId(this.getCustomerID());
					view.setOrderField(rs.getString("order_field_c"));
					view.setOrder(rs.getInt("order_c")==1?TicketView.Order.DESCENDING:TicketView.Order.ASCENDING);
					view.setGroupField(rs.getString("group_field_c"));
					view.setGroupOrder(rs.getInt("group_order_c")==1?TicketView.Order.DESCENDING:TicketView.Order.ASCENDING);
					view.setType(rs.getInt("type_c"));
					try {
						view.setCondition((TicketSearchCondition)ObjectXMLConvertor.getInstance().fromXML(conditionXML));
						view.setColumns((List<String>)ObjectXMLConvertor.getInstance().fromXML(xml));
					} catch (Exception e) {
						pstmt=conn.prepareStatement("delete from fm_ticket_view where id_c=?");
						pstmt.setLong(1, rs.getLong("id_c"));
						pstmt.executeUpdate();
						continue;
					}
					ticketViews.add(view);
				}
			}catch(SQLException e){
				_logger.error("",e);
			}finally
			{
				DBUtils.close(conn, pstmt, rs);
			}
			return ticketViews;
		}

		/**
		 * Always inserts: an ID of -1 is replaced by a new one, and any other ID is stored as
		 * given. Orders are stored as 1 for DESCENDING and 0 otherwise, and the condition and
		 * columns are stored as XML. Returns the view with this customer set, or null on an SQL
		 * error.
		 */
		public TicketView addTicketView(TicketView view,User user)
		{
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs=null;
			try
			{
				conn = this.getConnection();
				StringBuilder sb=new StringBuilder();
				if(view.getId()==-1)
				{
					view.setId(nextID());
				}
				sb.append("insert into fm_ticket_view (id_c, name_c, customer_id_c, user_id_c, conditions_c, order_field_c, order_c, group_field_c, group_order_c, view_columns_c, type_c) values(?,?,?,?,?,?,?,?,?,?,?)");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, view.getId());
				pstmt.setString(2, view.getName());
				pstmt.setLong(3, this.getCustomerID());
				pstmt.setLong(4, user.getId());
				pstmt.setString(5, ObjectXMLConvertor.getInstance().toXML(view.getCondition()));
				pstmt.setString(6, view.getOrderField());
				pstmt.setInt(7, TicketView.Order.DESCENDING.equals(view.getOrder())?1:0);
				pstmt.setString(8, view.getGroupField());
				pstmt.setInt(9, TicketView.Order.DESCENDING.equals(view.getGroupOrder())?1:0);
				pstmt.setString(10, ObjectXMLConvertor.getInstance().toXML(view.getColumns()));
				pstmt.setInt(11, view.getType());
				pstmt.executeUpdate();
				view.setCustomerId(this.getCustomerID());
				
				return view;
			} catch (SQLException e)
			{
				_logger.error("", e);
			} finally
			{
				DBUtils.close(conn, pstmt, rs);
			}
			return null;
		}
		
		/**
		 * Deletes one view by ID alone; returns true when the statement runs.
		 */
		public boolean deleteTicketView(long id)
		{
			Connection conn = null;
			PreparedStatement pstmt = null;
			try
			{
				conn = this.getConnection();
				StringBuilder sb=new StringBuilder();
				sb.append("delete from fm_ticket_view where id_c=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, id);
				pstmt.executeUpdate();
				return true;
			} catch (SQLException e)
			{
				_logger.error("", e);
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		    return false; 
		}
		
		/**
		 * Overwrites every stored field of the view with this ID, including its owner, which
		 * becomes the given user. Matches by ID only; returns the view, or null on an SQL error.
		 */
		public TicketView modifyTicketView(TicketView view,User user)
		{
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs=null;
			try
			{
				conn = this.getConnection();
				StringBuilder sb=new StringBuilder();
				sb.append("update fm_ticket_view set name_c=?, user_id_c=?, conditions_c=?, order_field_c=?, order_c=?, group_field_c=?, group_order_c=?, view_columns_c=?, type_c=? where id_c=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, view.getName());
				pstmt.setLong(2, user.getId());
				pstmt.setString(3, ObjectXMLConvertor.getInstance().toXML(view.getCondition()));
				pstmt.setString(4, view.getOrderField());
				pstmt.setInt(5, TicketView.Order.DESCENDING.equals(view.getOrder())?1:0);
				pstmt.setString(6, view.getGroupField());
				pstmt.setInt(7, TicketView.Order.DESCENDING.equals(view.getGroupOrder())?1:0);
				pstmt.setString(8, ObjectXMLConvertor.getInstance().toXML(view.getColumns()));
				pstmt.setInt(9, view.getType());
				pstmt.setLong(10, view.getId());
				pstmt.executeUpdate();
				
				return view;
			} catch (SQLException e)
			{
				_logger.error("", e);
			} finally
			{
				DBUtils.close(conn, pstmt, rs);
			}
			return null;
		}
		
		/**
		 * Always inserts a draft row; an ID of zero or below is replaced by a new one. The data
		 * object is stored as XML in template_c. A null draft, null data or an SQL error gives
		 * null.
		 */
		public Draft addDraft(Draft draft, User user)
		{
			if(draft==null)
			{
				return null;
			}
			if(draft.getData()==null){
				return null;
			}
			Connection conn=null;
			PreparedStatement pstmt=null;
		    try {
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			     if(draft.getID()<=0){
			    	 draft.setID(nextID());
			     }
			     draft.setCustomerID(this.getCustomerID());
				 sb.append("insert into fm_draft (id_c, name_c, customer_id_c, user_id_c, template_c, type_c) values(?, ?, ?, ?, ?, ?)");
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.setLong(1, draft.getID());
				 pstmt.setString(2, draft.getName());
				 pstmt.setLong(3, this.getCustomerID());
				 pstmt.setLong(4, user.getId());
				 pstmt.setString(5, ObjectXMLConvertor.getInstance().toXML(draft.getData()));
				 pstmt.setInt(6, draft.getType());
				 pstmt.executeUpdate();
			     return draft;
			} catch (SQLException e) {
			    _logger.error("",e);
			    
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		    return null;
		}
		
		/**
		 * Rewrites the name, data XML and type of the draft with this ID, leaving the owner and
		 * customer as stored. A null draft or null data gives null.
		 */
		public Draft editDraft(Draft draft, User user)
		{
			if(draft==null)
			{
				return null;
			}
			if(draft.getData()==null){
				return null;
			}
			Connection conn=null;
			PreparedStatement pstmt=null;
		    try {
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			    	 sb.append("update fm_draft set name_c=?, template_c=?, type_c=? where id_c=?");
			    	 pstmt=conn.prepareStatement(sb.toString());
					    pstmt.setString(1, draft.getName());
					    pstmt.setString(2, ObjectXMLConvertor.getInstance().toXML(draft.getData()));
					    pstmt.setInt(3, draft.getType());
					    pstmt.setLong(4, draft.getID());
					    pstmt.executeUpdate();
			     return draft;
			} catch (SQLException e) {
			    _logger.error("",e);
			    
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		    return null;
		}
		
		/**
		 * Lists the user's drafts in this customer. The type decides which class the XML must
		 * convert to: 1 and 2 a Ticket, 3 and 4 a TicketComment, 5 an FAQ; drafts of other types
		 * are listed with no data. A draft whose XML fails to convert or cast is deleted and left
		 * out.
		 */
		public ArrayList<Draft> getDrafts(User user){
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			ArrayList<Draft> drafts=new ArrayList<Draft>();
			try
			{
				conn=this.getConnection();
				StringBuilder sb=new StringBuilder();
				sb.append("select id_c, name_c, template_c, type_c from fm_draft where customer_id_c=?");
				sb.append(" and user_id_c=? ");
				pstmt=conn.prepareStatement(sb.toString());
				pstmt.setLong(1, this.getCustomerID());
				pstmt.setLong(2, user.getId());
				rs=pstmt.executeQuery();
				while(rs.next())
				{
					Draft draft=new Draft();
					long id=rs.getLong("id_c");
					draft.setID(id);
					draft.setName(rs.getString("name_c"));
					draft.setType(rs.getInt("type_c"));
					String xml=rs.getString("template_c");
					draft.setCustomerID(this.getCustomerID());
					try {
						switch(draft.getType()){
							case 1:
							case 2:{
								draft.setData((Ticket)ObjectXMLConvertor.getInstance().fromXML(xml));
								break;
							}
							case 3:
							case 4:{
								draft.setData((TicketComment)ObjectXMLConvertor.getInstance().fromXML(xml));
								break;
							}
							case 5:{
								draft.setData((FAQ)ObjectXMLConvertor.getInstance().fromXML(xml));
								break;
							}
						}
					} catch (Exception e) {
						PreparedStatement deleteStmt=null;
						try{
							deleteStmt=conn.prepareStatement("delete from fm_draft where id_c=?");
							deleteStmt.setLong(1, id);
							deleteStmt.executeUpdate();
						}catch(Exception ex){
							_logger.warn("Cannot delete template:"+id);
						}finally{
							DBUtils.close(null, deleteStmt, null);
						}
						continue;
					}
					drafts.add(draft);
				}
			}catch(SQLException e){
				_logger.error("",e);
			}finally
			{
				DBUtils.close(conn, pstmt, rs);
			}
			return drafts;
		}
		
		/**
		 * Wraps a single draft in a list for deleteDrafts.
		 */
		public boolean deleteDraft(Draft draft){
			List<Draft> drafts = new ArrayList<Draft>();
			drafts.add(draft);
			return deleteDrafts(drafts);
		}
		
		/**
		 * Removes drafts together with their attachments. Ticket attachments of types 1 and 2 and
		 * comment attachments of types 3 and 4 are removed through TicketDao and TicketFile before
		 * the rows are deleted in one statement of literal IDs. Drafts of types 1 to 4 must carry
		 * their data, as getDrafts fills it, because a null data object there throws. The
		 * attachments are removed even if the row delete then fails.
		 */
		public boolean deleteDrafts(List<Draft> drafts)
		{
			List ticketAttachments = new ArrayList();
			List commentAttachments = new ArrayList();
			List<Long> draftIds = new ArrayList<Long>();
			for(Draft draft : drafts){
				switch(draft.getType()){
					case 1:
					case 2:{
						Ticket ticket = (Ticket)draft.getData();
						if(ticket.getAttaches()!=null){
							ticketAttachments.addAll(ticket.getAttaches());
						}
						break;
					}
					case 3:
					case 4:{
						TicketComment comment = (TicketComment)draft.getData();
						if(comment.getAttaches()!=null){
							commentAttachments.addAll(comment.getAttaches());
						}
						break;
					}
				}
				draftIds.add(draft.getID());
			}
			DaoManager.getInstance().getTicketDao(this.getCustomerID()).removeTicketAttachments(ticketAttachments);
			DaoManager.getInstance().getTicketDao(this.getCustomerID()).removeCommentAttachments(commentAttachments);
			TicketFile.deleteDraftFiles(ticketAttachments);
			TicketFile.deleteDraftFiles(commentAttachments);
			Connection conn=null;
			PreparedStatement pstmt=null;
		    try {
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			     
				sb.append("delete from fm_draft where ");
			    int size=draftIds.size();
			    for(int i=0; i<size; ++i)
			    {
			      sb.append("id_c=").append(draftIds.get(i));
			      if(i<size-1)
			      {
			        sb.append(" or ");
			      }
			    }
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.executeUpdate();
			     return true;
			} catch (SQLException e) {
			    _logger.error("",e);
			    
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		    
		   return false; 
		}
		
		/**
		 * Returns this customer's virtual user, the user_t row with a negative ID, and creates it
		 * if absent with name "virtual", role 3, an ID that is the negative of a new nextID() and
		 * a register date of now. The negative ID keeps it out of getUsers and countUsers. Uses
		 * DBUtils.getConnection(); errors give null.
		 */
		public User getCustomerVirtualUser(){
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs=null;
		    try {
		      conn=DBUtils.getConnection();
		      pstmt=conn.prepareStatement(
		          "select * from user_t where id_c<0 and customer_id_c=?");
		      pstmt.setLong(1, this.getCustomerID());
		      rs=pstmt.executeQuery();
		      // Only the first negative-ID row returned is used.
		      if(rs.next()){
		    	 User user=new User();
		    	 user.setId(rs.getLong("id_c"));
		    	 user.setName(rs.getString("NAME_C"));
		    	 user.setCustomerID(rs.getLong("CUSTOMER_ID_C"));
		    	 user.setRole(rs.getInt("ROLE_C"));
		    	 return user;
		      }else{
		    	  User user=new User();
		    	  user.setId(-nextID());
		    	  user.setName("virtual");
		    	  user.setCustomerID(this.getCustomerID());
		    	  user.setRole(3);
		    	 
		    	  pstmt=conn.prepareStatement(
		    			  "INSERT INTO user_t " +
		    		      		"(id_c, NAME_C, CUSTOMER_ID_C, ROLE_C, REGISTER_DATE_C) " +
		    		      		"VALUES(?,?,?,?,?)");
		    	  pstmt.setLong(1, user.getId());
			      pstmt.setString(2, user.getName());
			      pstmt.setLong(3, user.getCustomerID());
			      pstmt.setInt(4, user.getRole());
			      user.setRegisterDate(Calendar.getInstance().getTime());
		          pstmt.setTimestamp(5, new Timestamp(user.getRegisterDate().getTime()));
		          pstmt.executeUpdate();
		          return user;
		      }
		    } catch (NamingException e) {
			      _logger.error("",e);
		    } catch (SQLException e) {
		       _logger.error("",e);
		    } finally
		    {
		      DBUtils.close(conn,pstmt,rs);
		    }
		    return null;
		}
		
		/**
		 * Records an outgoing mail with a new ID and a send date of now, and returns the same
		 * object with its ID set, or null on an SQL error. The send date is not copied onto the
		 * object.
		 */
		public Sent addSentMail(Sent sent){
			Connection conn=null;
			PreparedStatement pstmt=null;
			try{
				 conn=this.getConnection();
				 String sql="insert into fm_sent (id_c, customer_id_c, user_id_c, from_c, to_c, cc_c, subject_c, link_id_c, type_c, status_c, send_date_c) values(?,?,?,?,?,?,?,?,?,?,?)";
				 pstmt=conn.prepareStatement(sql);
				 sent.setId(nextID());
				 pstmt.setLong(1, sent.getId());
				 pstmt.setLong(2, this.getCustomerID());
				 pstmt.setLong(3, sent.getUserId());
				 pstmt.setString(4, sent.getFrom());
				 pstmt.setString(5, sent.getTo());
				 pstmt.setString(6, sent.getCc());
				 pstmt.setString(7, sent.getSubject());
				 pstmt.setLong(8, sent.getLinkId());
				 pstmt.setInt(9, sent.getType());
				 pstmt.setInt(10, sent.getStatus());
				 pstmt.setTimestamp(11, new Timestamp(Calendar.getInstance().getTime().getTime()));
				 pstmt.executeUpdate();
				 return sent;
			} catch (SQLException e) {
			    _logger.error("",e);
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
			return null;
		}
		
		/**
		 * Sets the status of one record, matched by ID; errors are only logged.
		 */
		public void updateSentMailStatus(Sent sent, int status){
			Connection conn=null;
			PreparedStatement pstmt=null;
			try{
				 conn=this.getConnection();
				 String sql="update fm_sent set status_c=? where id_c=?";
				 pstmt=conn.prepareStatement(sql);
				 pstmt.setInt(1, status);
				 pstmt.setLong(2, sent.getId());
				 pstmt.executeUpdate();
			} catch (SQLException e) {
			    _logger.error("",e);
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		}
		
		/**
		 * Returns the user's total sent-mail count and adds one page of mails to sents, newest
		 * first, using the config's offset and limit. Both the count and the page filter by user
		 * ID only. A zero total returns before the page query and leaves sents unchanged; an SQL
		 * error is logged and the count gathered so far is returned.
		 */
		public int getSentMails(SimplePagingConfig pagingConfig, List<Sent> sents, User user){
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			int totalCount=0;
			try{
				 conn=this.getConnection();
				 String sql="select count(id_c) as cnt from fm_sent where user_id_c=?";
				 pstmt=conn.prepareStatement(sql);
				 pstmt.setLong(1, user.getId());
				 rs=pstmt.executeQuery();
				 if(rs.next()){
					 
				 }
				totalCount=rs.getInt("cnt");
				rs.close();
				pstmt.close();
			    if(totalCount==0){
			    	return totalCount;
			    }
			    StringBuilder builder=new StringBuilder();
				 sql="select id_c, from_c, to_c, cc_c, subject_c, link_id_c, type_c, status_c, send_date_c from fm_sent where user_id_c=?";
				 builder.append(sql);
				 builder.append(" ORDER BY send_date_c desc");
				 pstmt=conn.prepareStatement(SQL.getInstance().getPagingSQL(builder.toString(), pagingConfig.getOffset(), pagingConfig.getLimit()));
				 pstmt.setLong(1, user.getId());
				 rs=pstmt.executeQuery();
				 while(rs.next()){
					 Sent sent=new Sent();
					 sent.setId(rs.getLong("id_c"));
					 sent.setSubject(rs.getString("subject_c"));
					 sent.setFrom(rs.getString("from_c"));
					 sent.setTo(rs.getString("to_c"));
					 sent.setCc(rs.getString("cc_c"));
					 sent.setLinkId(rs.getLong("link_id_c"));
					 sent.setType(rs.getInt("type_c"));
					 sent.setDate(rs.getTimestamp("send_date_c"));
					 sent.setUserId(user.getId());
					 sent.setStatus(rs.getInt("status_c"));
					 sents.add(sent);
				 }
			} catch (SQLException e) {
			    _logger.error("",e);
			} finally
			{
				DBUtils.close(conn, pstmt, rs);
			}
			return totalCount;
		}
		
		/**
		 * Deletes the records with the given IDs in one statement of literal IDs: [4, 9] gives
		 * "id_c=4 or id_c=9". Returns true once the statement runs.
		 */
		public boolean deleteSentMails(List<Long> ids){
			Connection conn=null;
			PreparedStatement pstmt=null;
			try{
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			     sb.append("delete from fm_sent where id_c=");
				 boolean first=true;
				 for(long id : ids){
					 if(first){
						 first=false;
						 sb.append(id);
					 }else{
						 sb.append(" or id_c=").append(id);
					 }
				 }
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.executeUpdate();
			     return true;
			} catch (SQLException e) {
			    _logger.error("",e);
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
			return false;
		}
		
		/**
		 * Moves this customer's records that are still at status 0 and have a send date more than
		 * an hour old to status 2.
		 */
		public void updateSendingMails(){
			Connection conn=null;
			PreparedStatement pstmt=null;
			try{
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			     sb.append("update fm_sent set status_c=? where customer_id_c=? and status_c=? and send_date_c<?");
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.setInt(1, 2);
				 pstmt.setLong(2, this.getCustomerID());
				 pstmt.setInt(3, 0);
				 Calendar calendar = Calendar.getInstance();
				 // Calendar.HOUR is the 12-hour field and the calendar is lenient, so lowering it
				 // by one steps back one hour and carries into the previous half-day or day when
				 // needed: at 00:30 the field goes from 0 to -1, and the time becomes 23:30 the
				 // day before.
				 calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR)-1);
				 Date hourbeforeDate = calendar.getTime();
				 pstmt.setTimestamp(4, new Timestamp(hourbeforeDate.getTime()));
				 pstmt.executeUpdate();
			} catch (SQLException e) {
			    _logger.error("",e);
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		}
		
		/**
		 * Stamps the login time on the user row matched by ID alone, using
		 * DBUtils.getConnection(); errors propagate to the caller.
		 */
		public void updateLastLogin(long userId) throws NamingException, SQLException{
			Connection conn=null;
			PreparedStatement pstmt=null;
			try{
			     conn=DBUtils.getConnection();
			     StringBuilder sb=new StringBuilder();
			     sb.append("UPDATE user_t SET last_login_c=? WHERE id_c=?");
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				 pstmt.setLong(2, userId);
				 pstmt.executeUpdate();
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		}
		
		/**
		 * Sets the same password expiry, in milliseconds since the epoch, on every user of this
		 * customer; queryUser treats zero or less as no expiry. Errors propagate to the caller.
		 */
		public void updatePasswordExpire(long expire) throws NamingException, SQLException{
			Connection conn=null;
			PreparedStatement pstmt=null;
			try{
			     conn=DBUtils.getConnection();
			     StringBuilder sb=new StringBuilder();
			     sb.append("UPDATE user_t SET password_expire_c=? WHERE customer_id_c=?");
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.setLong(1, expire);
				 pstmt.setLong(2, this.getCustomerID());
				 pstmt.executeUpdate();
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		}
		
		/**
		 * Counts the user's sent mails per status. The array has three entries [status 0, 1, 2]
		 * when any status-0 mail exists and two entries [status 1, 2] otherwise, so callers must
		 * check its length; other statuses are ignored. Example: counts of 0, 4 and 1 give [4, 1].
		 * An SQL error gives [0, 0].
		 */
		public int[] getNumSentMails(User user){
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			try{
				int num_0=0;
				int num_1=0;
				int num_2=0;
				conn=this.getConnection();
				StringBuilder sb=new StringBuilder();
				sb.append("select count(id_c) as cnt, status_c from fm_sent where customer_id_c=? and user_id_c=? group by status_c");
				pstmt=conn.prepareStatement(sb.toString());
				pstmt.setLong(1, this.getCustomerID());
				pstmt.setLong(2, user.getId());
				rs=pstmt.executeQuery();
				while(rs.next()){
					int status=rs.getInt("status_c");
					if(status==0){
						num_0+=rs.getInt("cnt");;
					}else if(status==1){
						num_1+=rs.getInt("cnt");;
					}else if(status==2){
						num_2+=rs.getInt("cnt");;
					}
				}
				if(num_0>0){
					return new int[]{num_0, num_1, num_2};
				}else{
					return new int[]{num_1, num_2};
				}
			}catch(SQLException e){
				_logger.error("",e);	
			}finally{
				DBUtils.close(conn, pstmt, rs);
			}
			return new int[]{0,0};
		}
		
		/**
		 * Returns a one-element array holding the number of drafts stored for this user ID, with
		 * no customer filter; [0] on error.
		 */
		public int[] getNumDraft(User user){
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			try{
				conn=this.getConnection();
				StringBuilder sb=new StringBuilder();
				sb.append("select count(id_c) as cnt from fm_draft where user_id_c=?");
				pstmt=conn.prepareStatement(sb.toString());
				pstmt.setLong(1, user.getId());
				rs=pstmt.executeQuery();
				if(rs.next()){
					return new int[]{rs.getInt("cnt")};
				}
			}catch(SQLException e){
				_logger.error("",e);	
			}finally{
				DBUtils.close(conn, pstmt, rs);
			}
			return new int[]{0};
		}

		/**
		 * Suspends every user of this customer, then unsuspends the first maxAgentCount of them by
		 * register date, oldest first, with no role filter. The paging SQL embeds the customer
		 * placeholder, which is why the second UPDATE binds the customer at index 2. Example: a
		 * maxAgentCount of 5 leaves the five earliest-registered users active.
		 */
		public void keepUsers(int maxAgentCount) {
			Connection conn=null;
			PreparedStatement pstmt=null;
			try{
			     conn=this.getConnection();
			     StringBuilder sb=new StringBuilder();
			     sb.append("update user_t set suspended_c=? where customer_id_c=?");
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.setBoolean(1, true);
				 pstmt.setLong(2, this.getCustomerID());
				 int num=pstmt.executeUpdate();
				 _logger.info("all: "+num);
				 
				 sb.setLength(0);
				 sb.append("select id_c from user_t where customer_id_c=? order by register_date_c");
				 String pagingSQL=SQL.getInstance().getPagingSQL(sb.toString(), 0, maxAgentCount);
				 
				 sb.setLength(0);
				 // The paging query is wrapped in a derived table aliased t before it is used in
				 // IN.
				 sb.append("update user_t set suspended_c=? where id_c in (select id_c from (").append(pagingSQL).append(") t)");
				 pstmt=conn.prepareStatement(sb.toString());
				 pstmt.setBoolean(1, false);
				 pstmt.setLong(2, this.getCustomerID());
				 num=pstmt.executeUpdate();
				 _logger.info("keep: "+num);
			} catch (SQLException e) {
			    _logger.error("",e);
			} finally
			{
				DBUtils.close(conn, pstmt, null);
			}
		}

		/**
		 * Counts this customer's unsuspended users whose role is not 3, leaving out the given user
		 * ID. Returns -1 when the query yields no row or fails, which callers must tell apart from
		 * a real count of zero.
		 */
		public int countActiveAgentsExclude(long userId) {
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			try{
				conn=this.getConnection();
				String strSQL="SELECT count(id_c) FROM user_t WHERE CUSTOMER_ID_C=? and role_c<>? and suspended_c=? and id_c<>?";
				pstmt=conn.prepareStatement(strSQL);
				pstmt.setLong(1, this.getCustomerID());
				pstmt.setInt(2, 3);
				pstmt.setBoolean(3, false);
				pstmt.setLong(4, userId);
				rs=pstmt.executeQuery();
				if(rs.next()){
					return rs.getInt(1);
				}
			}
			catch(SQLException e){
				_logger.error("",e);
			}finally{
				DBUtils.close(conn, pstmt, rs);
			}
			return -1;
		}
}
