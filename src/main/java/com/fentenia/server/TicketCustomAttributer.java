/*
 * Reads, creates, updates and deletes one customer's rows in the fm_custom_attribute table,
 * turning each row into a CustomAttribute and back. Each data method opens its own connection
 * through the inherited getConnection and releases it with DBUtils.close in a finally block, so
 * calls need no particular order and share no state beyond the customer ID given at construction.
 * Default values are stored as text made by ObjectXMLConvertor and parsed back on every read. A
 * row whose fields cannot be read back is logged and then deleted on the same connection. SQL
 * failures are logged and reported through the return value instead of being thrown.
 */
package com.fentenia.server;

import com.common.client.data.ClientException;
import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.common.server.ServerUtils;
import com.fentenia.data.CustomAttribute;
import com.fentenia.data.SimplePagingConfig;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class TicketCustomAttributer extends Dao4Customer
{
	static Log _logger = LogFactory
			.getLog(TicketCustomAttributer.class);	

	/**
	 * The customer ID goes to the base class, and getCustomerID reads it back to scope every query
	 * here.
	 */
	public TicketCustomAttributer(long customerID)
	{
		super(customerID);
	}
	
	/**
	 * Appends one page of this customer's attributes to the caller's list and returns the total
	 * number of the customer's attributes, not the page size. For example, with 25 stored
	 * attributes and offset 20, limit 10, the method returns 25 however many rows the page holds.
	 * A count of zero skips the page query and leaves the list untouched. On a SQLException the
	 * count read so far is returned, which may be 0.
	 */
	public int getCustomAttributes(SimplePagingConfig paging, List<CustomAttribute> attributes)
	{
		int totalCount = 0;
		Connection conn = null;				
		PreparedStatement ps = null;
		ResultSet attributeSet = null;
		try
		{		
			int start = paging.getOffset();
			int limit = paging.getLimit();
			
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(a.ID_C) AS CNT FROM fm_custom_attribute a WHERE a.CUSTOMER_ID_C=?");
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, getCustomerID());
			attributeSet = ps.executeQuery();
			if(attributeSet.next())
				totalCount = attributeSet.getInt("CNT");
			if(totalCount>0)
			{
				// The count statement is closed here because ps is reassigned below, and finally
				// closes only the last statement it holds.
				ps.close();
				StringBuilder sb1 = new StringBuilder();
				sb1.append("SELECT ");
				sb1.append("a.ID_C, a.NAME_C, a.TYPE_C, a.DEFAULT_VALUE_C, a.VISIBLE_C, a.REQUIRED_C ");
				sb1.append("FROM fm_custom_attribute a ");
				sb1.append("WHERE a.CUSTOMER_ID_C=");
				sb1.append(getCustomerID());
				
				// The customer ID is appended as a number, and start and limit are handed to
				// getPagingSQL to build the paged query.
				ps = conn.prepareStatement(SQL.getInstance().getPagingSQL(sb1.toString(), start, limit),
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				attributeSet = ps.executeQuery();
				while(attributeSet.next())
				{
					long id = attributeSet.getLong("ID_C");
					CustomAttribute attribute = null;				
					// A row that throws during conversion is deleted instead of returned, so the
					// loop moves on to the next row. If that delete itself fails, its SQLException
					// leaves the loop for the outer catch, and the rows added before it stay in
					// the list.
					try
					{
						attribute = new CustomAttribute();
						attribute.setID(id);
						attribute.setCustomerID(getCustomerID());
						attribute.setName(attributeSet.getString("NAME_C"));
						
						String defaultVal = attributeSet.getString("DEFAULT_VALUE_C");
						if(defaultVal!=null)
							attribute.setDefaultValue((Serializable)ObjectXMLConvertor.getInstance().fromXML(defaultVal));				
						
						attribute.setType(attributeSet.getShort("TYPE_C"));					
						// The flags are stored as integers and only 1 means true, so VISIBLE_C
						// values of 0 and 2 both give false.
						attribute.setVisibleToUser(attributeSet.getInt("VISIBLE_C")==1);
						attribute.setRequired(attributeSet.getInt("REQUIRED_C")==1);
						attributes.add(attribute);
					}
					catch (Exception e)
					{	
						_logger.error("", e);	
						deleteAttributeById(id, conn);
					}
				}
			}		
		}
		catch (SQLException e)
		{	
			_logger.error("", e);				
		}
		finally
		{
			DBUtils.close(conn, ps, attributeSet);
		}
		return totalCount;
	}
	
	/**
	 * Refuses a name this customer already uses, takes an ID from nextID when needed, then inserts
	 * the row. Returns the same object with its ID set, or null on a SQLException. The default
	 * value is turned into XML before any query runs, so an exception from that conversion
	 * propagates out of the method.
	 */
	public CustomAttribute addCustomAttribute(CustomAttribute attribute) throws Exception
	{
		Connection conn = null;				
		PreparedStatement ps = null;
		try
		{
			conn = getConnection();
			String defaultVal = ObjectXMLConvertor.getInstance().toXML(attribute.getDefaultValue());
			
			//check if it already exists
			ps = conn.prepareStatement("select * from fm_custom_attribute where name_c=? and customer_id_c=?");
			ps.setString(1, attribute.getName());
			ps.setLong(2, getCustomerID());
			ResultSet attributeSet = ps.executeQuery();
			// The ClientException carries a message built from the attribute name, and the method
			// ends without inserting a row.
			if(attributeSet.next())
				throw new ClientException(ServerUtils.createErrorMessage("custom_attribute_name", 
						attribute.getName(), "Already_exists"));
			// An ID of 0 or -1 is replaced by nextID, while an ID of 42 is kept as given.
			if(attribute.getID() <= 0)
				attribute.setID(nextID());
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO fm_custom_attribute");
			sb.append(" (");
			sb.append("ID_C");
			sb.append(", ");
			sb.append("NAME_C");
			sb.append(", ");
			sb.append("TYPE_C");
			sb.append(", ");
			sb.append("CUSTOMER_ID_C");
			sb.append(", ");
			sb.append("DEFAULT_VALUE_C");
			sb.append(", ");
			sb.append("VISIBLE_C");
			sb.append(", ");
			sb.append("REQUIRED_C");
			sb.append(") ");
			sb.append("VALUES(?,?,?,?,?,?,?)");
			// The lookup result and statement are closed before ps is reassigned, because finally
			// closes only the insert statement.
			attributeSet.close();
			ps.close();
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, attribute.getID());
			ps.setString(2, attribute.getName());
			ps.setShort(3, attribute.getType());
			ps.setLong(4, attribute.getCustomerID());
			ps.setString(5, defaultVal);
			ps.setInt(6, attribute.isVisibleToUser()?1:0);
			ps.setInt(7, attribute.isRequired()?1:0);
			ps.executeUpdate();					
			
		}
		catch (SQLException e)
		{
			_logger.error("", e);
			attribute = null;
		}	
		finally
		{
			DBUtils.close(conn, ps, null);
		}	
		return attribute;
	}
	
	/**
	 * Overwrites the name, default value and both flags of the row that matches both the
	 * attribute's ID and this customer, leaving TYPE_C as stored. No duplicate-name check is made
	 * here. An update that matches no row still returns the attribute, and null comes back only on
	 * a SQLException.
	 */
	public CustomAttribute updateCustomAttribute(CustomAttribute attribute) throws Exception
	{
		Connection conn = null;				
		PreparedStatement ps = null;
		try
		{
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			String defaultVal = ObjectXMLConvertor.getInstance().toXML(attribute.getDefaultValue());
			sb.append("UPDATE fm_custom_attribute");
			sb.append(" SET ");
			sb.append("NAME_C");
			sb.append("=?, ");
			sb.append("DEFAULT_VALUE_C");
			sb.append("=?, ");
			sb.append("VISIBLE_C");
			sb.append("=?, ");
			sb.append("REQUIRED_C");
			sb.append("=? WHERE ");
			sb.append("ID_C=? AND CUSTOMER_ID_C=?");
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, attribute.getName());
			ps.setString(2, defaultVal);
			ps.setInt(3, attribute.isVisibleToUser()?1:0);
			ps.setInt(4, attribute.isRequired()?1:0);
			ps.setLong(5, attribute.getID());
			ps.setLong(6, getCustomerID());
			ps.executeUpdate();	
		}
		catch (SQLException e)
		{
			_logger.error("", e);
			attribute = null;
		}	
		finally
		{
			DBUtils.close(conn, ps, null);
		}	
		return attribute;
	}
	
	/**
	 * Returns all of this customer's attributes, or only visible ones when getHiddenAttri is
	 * false. The list is returned even after a SQLException and then holds the rows read before
	 * the failure. Rows that fail conversion are deleted and skipped, as in the paged read.
	 */
	public ArrayList<CustomAttribute> getAllCustomAttributes(boolean getHiddenAttri)
	{
		Connection conn = null;				
		PreparedStatement ps = null;
		ResultSet attributeSet = null;
		ArrayList<CustomAttribute> attributes = new ArrayList<CustomAttribute>();
		try
		{			
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("a.ID_C, a.NAME_C, a.TYPE_C, a.DEFAULT_VALUE_C, a.VISIBLE_C, a.REQUIRED_C ");
			sb.append("FROM fm_custom_attribute a ");
			sb.append("WHERE a.CUSTOMER_ID_C=");
			sb.append(getCustomerID());
			
			// With false, a row whose VISIBLE_C is 0 is left out, while a row with 1 is kept.
			if(!getHiddenAttri)				
				sb.append(" AND a.VISIBLE_C=1");
			ps = conn.prepareStatement(sb.toString(),
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			attributeSet = ps.executeQuery();
			while(attributeSet.next())
			{
				long id = attributeSet.getLong("ID_C");
				CustomAttribute attribute = null;				
				try
				{
					attribute = new CustomAttribute();
					attribute.setID(id);
					attribute.setCustomerID(getCustomerID());
					attribute.setName(attributeSet.getString("NAME_C"));
					
					attribute.setRequired(attributeSet.getInt("REQUIRED_C")==1);
					
					String defaultVal = attributeSet.getString("DEFAULT_VALUE_C");
					if(defaultVal!=null)
						attribute.setDefaultValue((Serializable)ObjectXMLConvertor.getInstance().fromXML(defaultVal));				
					
					attribute.setType(attributeSet.getShort("TYPE_C"));					
					attribute.setVisibleToUser(attributeSet.getInt("VISIBLE_C")==1);
					attributes.add(attribute);
				}
				catch (Exception e)
				{	
					_logger.error("", e);	
					deleteAttributeById(id, conn);
				}
			}							
		}
		catch (SQLException e)
		{	
			_logger.error("", e);				
		}
		finally
		{
			DBUtils.close(conn, ps, attributeSet);
		}
		return attributes;
	}
	
	/**
	 * Returns false without touching the database when the ID is zero or below. Returns true once
	 * the delete runs, whether or not a row matched, and false on a SQLException.
	 */
	public boolean removeCustomAttribute(CustomAttribute attribute)
	{
		if(attribute.getID() <= 0)
			return false;
		Connection conn = null;				
		PreparedStatement ps = null;
		try
		{
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM fm_custom_attribute WHERE ID_C=? AND CUSTOMER_ID_C=?");
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, attribute.getID());
			ps.setLong(2, getCustomerID());
			ps.executeUpdate();
			// The return inside try still runs the finally block, which closes the connection.
			return true;
		}
		catch (SQLException e)
		{
			_logger.error("", e);
		}
		finally
		{
			DBUtils.close(conn, ps, null);
		}	
		return false;
	}
	
	/**
	 * Runs on the caller's open connection, which stays owned by the caller, so only its own
	 * statement is closed here. Any SQLException is passed up to the caller's catch.
	 */
	private void deleteAttributeById(long attributeID, Connection conn)throws SQLException
	{
		//delete invalid custom attribute
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append("fm_custom_attribute");
		sb.append(" WHERE ");
		sb.append("ID_C");
		sb.append("=?");
		PreparedStatement ps = conn.prepareStatement(sb.toString());	
		try
		{
			ps.setLong(1, attributeID);
			ps.execute();
		}
		finally
		{
			ps.close();
		}
	}
	
	/**
	 * Looks up one attribute by ID within this customer. Returns null when no row matches, on a
	 * SQLException, or when the stored row cannot be converted, in which case that row is also
	 * deleted. Each early return still goes through finally, so the connection is always released.
	 */
	public CustomAttribute getCustomAttribute(long id)
	{
		Connection conn = null;				
		PreparedStatement ps = null;
		ResultSet attributeSet = null;
		CustomAttribute attribute = null;
		try
		{			
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("a.id_c, a.name_c, a.type_c, a.default_value_c, a.visible_c, a.required_c ");
			sb.append("FROM fm_custom_attribute a ");
			sb.append("WHERE a.id_c=? AND a.customer_id_c=?");
			
			ps = conn.prepareStatement(sb.toString(),
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ps.setLong(1, id);
			ps.setLong(2, getCustomerID());
			attributeSet = ps.executeQuery();
			if(!attributeSet.next()){
				return null;
			}
			// The ID is read from the row so that the cleanup delete targets the stored record.
			long aid = attributeSet.getLong("id_c");
			try
			{
				attribute = new CustomAttribute();
				attribute.setID(aid);
				attribute.setCustomerID(getCustomerID());
				attribute.setName(attributeSet.getString("name_c"));
				
				attribute.setRequired(attributeSet.getInt("required_c")==1);
				
				String defaultVal = attributeSet.getString("default_value_c");
				if(defaultVal!=null){
					attribute.setDefaultValue((Serializable)ObjectXMLConvertor.getInstance().fromXML(defaultVal));				
				}
				
				attribute.setType(attributeSet.getShort("type_c"));					
				attribute.setVisibleToUser(attributeSet.getInt("visible_c")==1);
			}
			catch (Exception e)
			{	
				_logger.error("", e);	
				deleteAttributeById(aid, conn);
				return null;
			}							
		}
		catch (SQLException e)
		{	
			_logger.error("", e);				
			return null;
		}
		finally
		{
			DBUtils.close(conn, ps, attributeSet);
		}
		return attribute;
	}
	
	/**
	 * Follows the same lookup, conversion and cleanup steps as the ID variant, but matches the
	 * exact name instead of the ID. If several rows share the name, only the first row the query
	 * returns is used.
	 */
	public CustomAttribute getCustomAttribute(String name)
	{
		Connection conn = null;				
		PreparedStatement ps = null;
		ResultSet attributeSet = null;
		CustomAttribute attribute = null;
		try
		{			
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("a.id_c, a.name_c, a.type_c, a.default_value_c, a.visible_c, a.required_c ");
			sb.append("FROM fm_custom_attribute a ");
			sb.append("WHERE a.name_c=? AND a.customer_id_c=?");
			
			ps = conn.prepareStatement(sb.toString(),
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ps.setString(1, name);
			ps.setLong(2, getCustomerID());
			attributeSet = ps.executeQuery();
			if(!attributeSet.next()){
				return null;
			}
			long aid = attributeSet.getLong("id_c");
			try
			{
				attribute = new CustomAttribute();
				attribute.setID(aid);
				attribute.setCustomerID(getCustomerID());
				attribute.setName(attributeSet.getString("name_c"));
				
				attribute.setRequired(attributeSet.getInt("required_c")==1);
				
				String defaultVal = attributeSet.getString("default_value_c");
				if(defaultVal!=null){
					attribute.setDefaultValue((Serializable)ObjectXMLConvertor.getInstance().fromXML(defaultVal));				
				}
				
				attribute.setType(attributeSet.getShort("type_c"));					
				attribute.setVisibleToUser(attributeSet.getInt("visible_c")==1);
			}
			catch (Exception e)
			{	
				_logger.error("", e);	
				deleteAttributeById(aid, conn);
				return null;
			}							
		}
		catch (SQLException e)
		{	
			_logger.error("", e);				
			return null;
		}
		finally
		{
			DBUtils.close(conn, ps, attributeSet);
		}
		return attribute;
	}
}
