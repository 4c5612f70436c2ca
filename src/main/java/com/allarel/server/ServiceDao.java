/*
 * Stores and lists service records in the service_t table. updateServices inserts each named
 * service whose name is not yet present. getServices reads one page of services, optionally
 * filtered by display name, along with the total count of matching rows. Both methods take a
 * connection from DBUtils and release it in finally, and they log SQL and naming errors instead of
 * raising them.
 */
package com.allarel.server;

import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.SQL;
import com.allarel.web.client.PagingList;
import com.allarel.web.common.Service;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.naming.NamingException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class ServiceDao extends Dao 
{
	static Log _logger = LogFactory.getLog(ServiceDao.class);

	/**
	 * Synchronized on this DAO, so two calls on the same instance cannot both see a name as
	 * missing and insert it twice.
	 */
	public synchronized void updateServices(List<Service> services)
	{
		Connection conn = null;
		PreparedStatement st = null;
		
		// Null or empty input returns before any connection is opened.
		if ((services == null) || (services.size() == 0))
		{
			return;
		}
		
		try
		{
			conn = DBUtils.getConnection();
			for (Service svc : services)
			{
				// Services without a usable name are skipped, since the name is the key for the
				// existence check.
				if ((svc.getName() == null) || (svc.getName().trim().length() == 0))
				{
					continue;
				}
				
				st = conn.prepareStatement("SELECT SERVICE_NAME_C FROM service_t WHERE " +
						"SERVICE_NAME_C=?");
				
				st.setString(1, svc.getName());
				
				ResultSet rs = st.executeQuery();
				boolean found = rs.next();
				rs.close();
				st.close();
				// Existing rows are left as they are; their display name and description are not
				// updated.
				if (found)
				{
					continue;
				}
				
				st = conn.prepareStatement("INSERT INTO service_t "+
						"(SERVICE_NAME_C, DISPLAY_NAME_C, DESCRIPTION_C) VALUES(?,?,?)");
				
				st.setString(1, svc.getName());
				st.setString(2, svc.getDisplayName());
				st.setString(3, svc.getDescription());
				
				st.executeUpdate();
				st.close();
			}
		} catch (NamingException e) 
		{
			_logger.error("naming error", e);
		} catch (SQLException e) 
		{
			// An error ends the loop, so later services in the list are not processed.
			_logger.error("sql error", e);
		} finally
		{
			DBUtils.close(conn, st, null);
		}
	}
	
	/**
	 * Returns its argument unchanged; used to pass the description through.
	 */
	private String identity(String s)
	{
		return s;
	}
	
	public PagingList<Service> getServices(String filter, PagingLoadConfig config) throws NamingException, SQLException
	{
		PagingList<Service> retList = new PagingList<Service>();
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

    	try
    	{
    		conn = DBUtils.getConnection();
   			String sql = "select * from service_t";
   			// A blank or whitespace-only filter counts as no filter.
   			boolean hasFilter = (filter != null) && (filter.trim().length() > 0);
    		if (hasFilter)
    		{
				sql = "select * from service_t where upper(display_name_c) " +
						"like UPPER(?) ";
    		}

			String sql2 = sql;
			if (config != null)
			{
	    		// Paging wraps the base query; the unpaged sql is kept for the count below.
	    		sql2 = SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit());
			}
			
			pst = conn.prepareStatement(sql2);
			if (hasFilter)
			{
				// Matches the filter anywhere in the display name, ignoring case: "web" matches
				// "My Web Server".
				pst.setString(1, "%" + filter + "%");
			}
			rs = pst.executeQuery();
			while (rs.next())
			{
				try
				{
					Service svc = new Service();
					// Columns are read by position, so this relies on service_t having name,
					// display name and description as its first three columns in that order.
					svc.setName(rs.getString(1));
					svc.setDisplayName(rs.getString(2));
					svc.setDescription(identity(rs.getString(3)));
					retList.getData().add(svc);
				}
				catch (Exception e)
				{
					// A row that fails to map is logged and skipped, and the remaining rows are
					// still read.
					_logger.error("getservices error", e);
				}
			}
			if (pst != null) pst.close();
			
			// Get total number of records
			String sql3 = "select count(*) from ( " + sql + " ) t";
			// The count uses the unpaged query, so the total covers all matching rows, not just
			// this page.
			pst = conn.prepareStatement(sql3);
			if (hasFilter)
			{
				pst.setString(1, "%" + filter + "%");
			}
			int count = getRecordCount(pst);
			retList.setRecordTotal(count);
			
    	}
    	catch (Exception e)
    	{
    		// Errors are logged and the partly filled list is returned, so the declared exceptions
    		// do not escape from here.
    		_logger.error("error", e);
    	}
    	finally
    	{
    		DBUtils.close(conn, pst, rs);
    	}

    	return retList;

	}
	
}
