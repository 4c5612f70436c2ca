/*
 * Manages the links in ticket_device_t between tickets and devices for one customer. Each method
 * opens a connection through Dao4Customer.getConnection and releases it with DBUtils.close in a
 * finally block. addTicketAssets and getTicketAssets work from the ticket side, while the two
 * getAssetTickets overloads and addAssetTickets work from the device side. The methods returning a
 * boolean, a list of devices or a count log a SQLException and return false, the devices read so
 * far or the count. The overload returning ticket ids and addAssetTickets let the exception
 * propagate.
 */
package com.allarel.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.allarel.inventory.Device;
import com.allarel.inventory.DeviceType;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class InventoryTicketDao extends Dao4Customer {
	static Log _logger = LogFactory.getLog(InventoryTicketDao.class);

	public InventoryTicketDao(long customerID) {
		super(customerID);
	}

	public boolean addTicketAssets(long ticketID, List<Device> list) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConnection();
			// The ticket's existing links are deleted first, so the list replaces them rather than
			// adding to them. An empty list leaves the ticket with no devices.
			ps = con.prepareStatement(
					"DELETE FROM ticket_device_t WHERE TICKET_ID_C=?");
			ps.setLong(1, ticketID);
			ps.executeUpdate();
			ps.close();
			
			ps = con.prepareStatement("INSERT INTO ticket_device_t (TICKET_ID_C, device_id_c) VALUES(?,?)");
			// The ticket id stays bound as parameter 1 for every batched row, and only the device
			// id changes.
			ps.setLong(1, ticketID);
			for(Device device : list) {
				ps.setLong(2, device.getId());
				ps.addBatch();
			}
			ps.executeBatch();
			return true;
		}catch(SQLException e) {
			_logger.error("", e);
			return false;
		}finally {
			DBUtils.close(con, ps, null);
		}
	}
	
	public List<Device> getTicketAssets(long ticketID) {
		List<Device> assets = new ArrayList<Device>();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT d.device_id_c, d.NAME_C, d.MANUFACTURER_C, dt.CODE_C, dt.TYPE_C FROM device_t d ");
			sql.append("INNER JOIN ticket_device_t td ON d.device_id_c=td.device_id_c ");
			// The inner join with device_type_t leaves out any device whose type code has no
			// matching row.
			sql.append("INNER JOIN device_type_t dt ON d.TYPE_C=dt.code_c ");
			sql.append("WHERE td.TICKET_ID_C=").append(ticketID);
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()) {
				Device device = new Device();
				device.setId(rs.getLong("device_id_c"));
				device.setName(rs.getString("NAME_C"));
				device.setManufacturer(rs.getString("MANUFACTURER_C"));
				
				DeviceType type = new DeviceType(rs.getInt("CODE_C"),
						rs.getString("TYPE_C"));
				device.setType(type);
				// Every device is tagged with this DAO's customer id rather than one read from the
				// database.
				device.setCustomerID(getCustomerID());
				assets.add(device);
			}
		}catch(SQLException e) {
			_logger.error("", e);
		}finally {
			DBUtils.close(con, ps, rs);
		}
		return assets;
	}
	
	/**
	 * Returns the total number of links for the device and appends only the requested page of
	 * tickets to the caller's list.
	 */
	public int getAssetTickets(long deviceID, int page, int pageSize,
			List<Ticket> list) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int cnt = 0;
		try {
			con = getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT COUNT(TICKET_ID_C) AS CNT FROM ticket_device_t WHERE device_id_c=").append(deviceID);
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			if(rs.next()) {
				cnt = rs.getInt("CNT");
			}
			// With no links, the method returns before the second query, and finally still closes
			// the connection.
			if(0 == cnt) {
				return cnt;
			}
			
			sql = new StringBuilder();
			sql.append("SELECT t.ID_C, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, ");
			sql.append("status.ID_C AS STATUS_ID, status.NAME_C AS STATUS_NAME, status.DEFAULT_C AS STATUS_DEFAULT, status.DELETED_C AS STATUS_DELETED, ");
			sql.append("u.NAME_C AS CREATOR, u.PHONE_C, ");
			sql.append("ca.ID_C AS CID, ca.CATEGORY_C, ");
			sql.append("tech.NAME_C AS TECH ");
			sql.append("FROM fm_ticket t ");
			sql.append("INNER JOIN fm_status status ON t.STATUS_C=status.ID_C ");
			sql.append(" LEFT JOIN fm_category ca ON t.CATEGORY_ID_C=ca.ID_C");
			sql.append(" LEFT JOIN user_t tech ON t.ASSIGN_TO_C=tech.ID_C");
			sql.append(" INNER JOIN user_t u ON u.id_c=t.user_id_c ");
			// The inner joins on status and creator can drop linked tickets, so a page may hold
			// fewer rows than the count suggests.
			sql.append(" INNER JOIN ticket_device_t td ON t.ID_C=td.TICKET_ID_C");
			sql.append(" WHERE td.device_id_c=").append(deviceID);
			
			String strSQL = SQL.getInstance().getPagingSQL(sql.toString(), page, pageSize);
			
			// The first result set and statement are closed before the paged query, which reuses
			// the same connection.
			rs.close();
			ps.close();
			ps = con.prepareStatement(strSQL);
			rs = ps.executeQuery();
			while(rs.next()) {
				Ticket ticket = new Ticket();
				ticket.setID(rs.getLong("ID_C"));
				ticket.setSubject(rs.getString("SUBJECT_C"));
				ticket.setPriority(rs.getShort("PRIORITY_C"));
				short status = rs.getShort("STATUS_C");
				TicketStatus ts = new TicketStatus();
				ts.setID(status);
				ts.setName(rs.getString("STATUS_NAME"));
				ts.setDefault(rs.getInt("STATUS_DEFAULT") == 1);
				ts.setDeleted(rs.getInt("STATUS_DELETED") == 1);
				ticket.setStatus(ts);

				ticket.setMarkAs(rs.getShort("MARK_C"));

				TicketType type = new TicketType();
				type.setID(rs.getLong("TYPE_C"));
				ticket.setType(type);

				ticket.setDueDate(rs.getTimestamp("DUE_DATE_C"));
				ticket.setCreateDate(rs.getTimestamp("CREATE_DATE_C"));
				
				User creator = new User();
				creator.setName(rs.getString("CREATOR"));
				creator.setPhone(rs.getString("PHONE_C"));
				ticket.setCreator(creator);
				
				long cid = rs.getLong("CID");
				// getLong returns 0 when the left join finds no category, and 0 and -1 are both
				// treated as no category.
				if(cid != 0 && cid != -1) {
					TicketCategory changeCategory = new TicketCategory();
					changeCategory.setID(cid);
					changeCategory.setCategory(
							rs.getString("CATEGORY_C"));
					ticket.setCategory(changeCategory);
				}
				// TECH is null when the left join finds no assigned user.
				if(rs.getString("TECH") != null) {
					// assigned ticket to tech
					User tech = new User();
					tech.setName(rs.getString("TECH"));
					ticket.setAssignTech(tech);
				}
				list.add(ticket);
			}
		}catch(SQLException e) {
			_logger.error("", e);
		}finally {
			DBUtils.close(con, ps, rs);
		}
		return cnt;
	}
	
	/**
	 * Returns the id of every ticket linked to the device, without paging or any joins.
	 */
	public List<Long> getAssetTickets(long deviceID) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement("select * from ticket_device_t where device_id_c=?");
			ps.setLong(1, deviceID);
			rs = ps.executeQuery();
			List<Long> ids = new ArrayList<Long>();
			while(rs.next()) {
				ids.add(rs.getLong("ticket_id_c"));
			}
			return ids;
		}finally {
			DBUtils.close(con, ps, rs);
		}
	}
	
	public void addAssetTickets(long deviceID,
			List<Long> ticketIds) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConnection();
			ps = con.prepareStatement("INSERT INTO ticket_device_t (TICKET_ID_C, device_id_c) VALUES(?,?)");
			// The device id stays bound as parameter 2 for every batched row. Existing links are
			// kept, because nothing is deleted first.
			ps.setLong(2, deviceID);
			for(Long ticketID : ticketIds) {
				ps.setLong(1, ticketID);
				ps.addBatch();
			}
			ps.executeBatch();
		}finally {
			DBUtils.close(con, ps, null);
		}
	}
}
