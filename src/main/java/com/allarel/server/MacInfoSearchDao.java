/*
 * Runs customer-scoped JDBC lookups that join the IP, component, device and network adapter tables
 * to list IP addresses, MAC addresses and the agent behind an adapter. Each paged method builds
 * one SQL string and lets SQL.getInstance().getPagingSQL wrap it with the load config's offset and
 * limit. It reads that page, then reuses the unwrapped string inside a count query to get the
 * total across all pages. Every query except getMacsByAgent binds getCustomerID() as a filter on
 * the owning device or agent. Connections come from the inherited getConnection and are handed to
 * DBUtils.close in a finally block.
 */
package com.allarel.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.allarel.inventory.IP;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.web.client.PagingList;
import com.allarel.web.client.task.MacSelectorInfo;
import com.allarel.web.common.AgentInfo;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class MacInfoSearchDao extends Dao4Customer {
	public MacInfoSearchDao(long customerID) {
		super(customerID);
	}

	public PagingLoadResult<IP> getIpsByIPAddr(String IPAddr, PagingLoadConfig config) throws NamingException,
			SQLException {
		List<IP> lst = new ArrayList<IP>();
		StringBuffer sb = new StringBuffer();
		sb.append("select ip_t.* from ip_t, component_t, device_t where ip_t.component_id_c = component_t.component_id_c ");
		sb.append(" and component_t.device_id_c  = device_t.device_id_c and UPPER(ip_t.ip_c) like UPPER(?)");
		sb.append(" and device_t.customer_id_c = ? ");
		String pattern = "%" + IPAddr + "%";

		String sql = sb.toString();
		// With a null config the whole unpaged result is loaded, and the offset reported in the
		// result is 0.
		if (config != null) {
			sql = SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement(sql);
			// The pattern goes first and the customer second, following the placeholder order in
			// sb; the count query below binds them the same way.
			ps.setString(1, pattern);
			ps.setLong(2, getCustomerID());

			rs = ps.executeQuery();
			while (rs.next()) {
				IP info = new IP();
				// Columns are read by position from ip_t.*, so the first three columns of ip_t
				// must be the address, the mask and the component ID.
				info.setIp(rs.getString(1));
				info.setMask(rs.getString(2));
				info.setAdapterID(rs.getLong(3));
				lst.add(info);
			}
			// The page statement is closed before ps is reassigned to the count statement, since
			// only the last ps reaches the finally block.
			ps.close();
			// Counting over sb rather than the paged sql gives the total across all pages, which
			// the returned BasePagingLoadResult carries next to the page.
			ps = con.prepareStatement("select count(*) from (" + sb + ") t");
			ps.setString(1, pattern);
			ps.setLong(2, getCustomerID());

			// The inherited getRecordCount runs the count statement, and its value becomes the
			// result's total.
			int total = getRecordCount(ps);

			return new BasePagingLoadResult<IP>(lst, config == null ? 0 : config.getOffset(), total);
		} finally {
			DBUtils.close(con, ps, rs);
		}
	}

	/**
	 * Follows the same flow as getIpsByIPAddr without the address filter, so only the customer ID
	 * is bound, at index 1 in both statements.
	 */
	public PagingLoadResult<IP> getIPs(PagingLoadConfig config) throws NamingException, SQLException {
		List<IP> lst = new ArrayList<IP>();
		StringBuffer sb = new StringBuffer();
		sb.append("select ip_t.* from ip_t, component_t, device_t");
		sb.append(" where ip_t.component_id_c = component_t.component_id_c ");
		sb.append(" and component_t.device_id_c  = device_t.device_id_c and device_t.customer_id_c = ? ");

		String sql = sb.toString();
		if (config != null) {
			sql = SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement(sql);
			ps.setLong(1, getCustomerID());

			rs = ps.executeQuery();
			while (rs.next()) {
				IP info = new IP();
				info.setIp(rs.getString(1));
				info.setMask(rs.getString(2));
				info.setAdapterID(rs.getLong(3));
				lst.add(info);
			}
			ps.close();
			ps = con.prepareStatement("select count(*) from (" + sb + ") t");
			ps.setLong(1, getCustomerID());
			int total = getRecordCount(ps);
			return new BasePagingLoadResult<IP>(lst, config == null ? 0 : config.getOffset(), total);
		} finally {
			DBUtils.close(con, ps, rs);
		}
	}

	/**
	 * Lists the adapters whose component belongs to the device whose ID equals agentID. Unlike the
	 * other queries it has no customer filter and no paging, and the adapter's component ID
	 * becomes the NetworkAdapter ID.
	 */
	public List<NetworkAdapter> getMacsByAgent(long agentID) throws NamingException, SQLException {
		List<NetworkAdapter> lst = new ArrayList<NetworkAdapter>();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select a.component_id_c, a.mac_c from network_adapter_t a, component_t b ");
			sb.append(" where a.component_id_c = b.component_id_c and b.device_id_c = ?");

			con = getConnection();
			ps = con.prepareStatement(sb.toString());
			ps.setLong(1, agentID);

			rs = ps.executeQuery();
			while (rs.next()) {
				NetworkAdapter info = new NetworkAdapter();
				info.setId(rs.getLong(1));
				info.setMac(rs.getString(2));
				lst.add(info);
			}
		} finally {
			DBUtils.close(con, ps, rs);
		}
		// An empty list is returned when the device has no adapters.
		return lst;
	}

	/**
	 * Matches the MAC text exactly rather than with a LIKE pattern, so the caller must pass the
	 * address in its stored form. An adapter's IPs are the ip_t rows that share its component ID.
	 */
	public PagingLoadResult<IP> getIPsByMacAddr(String mac, PagingLoadConfig config) throws NamingException,
			SQLException {
		List<IP> lst = new ArrayList<IP>();
		StringBuffer sb = new StringBuffer();
		// Explicit columns fix positions 1 to 3 as the address, the mask and the adapter's
		// component ID.
		sb
				.append("select ip_t.ip_c, ip_t.mask_c, network_adapter_t.component_id_c from ip_t, component_t, device_t, network_adapter_t where ip_t.component_id_c = component_t.component_id_c ");
		sb.append(" and component_t.device_id_c  = device_t.device_id_c and ip_t.component_id_c = "
				+ "network_adapter_t.component_id_c ");
		sb.append(" and network_adapter_t.mac_c = ? and device_t.customer_id_c = ? ");

		String sql = sb.toString();
		if (config != null) {
			sql = SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement(sql);
			ps.setString(1, mac);
			ps.setLong(2, getCustomerID());
			rs = ps.executeQuery();
			while (rs.next()) {
				IP info = new IP();
				info.setIp(rs.getString(1));
				info.setMask(rs.getString(2));
				info.setAdapterID(rs.getLong(3));
				lst.add(info);
			}
			ps.close();
			ps = con.prepareStatement("select count(*) from (" + sb + ") t");
			ps.setString(1, mac);
			ps.setLong(2, getCustomerID());
			int total = getRecordCount(ps);
			return new BasePagingLoadResult<IP>(lst, config == null ? 0 : config.getOffset(), total);
		} finally {
			DBUtils.close(con, ps, rs);
		}
	}

	/**
	 * Looks up IPs by adapter component ID and returns a PagingList instead of a
	 * BasePagingLoadResult. It fills the list's data and record total but records no offset.
	 */
	public PagingList<IP> getIPsByMac(long macID, PagingLoadConfig config) throws NamingException, SQLException {
		PagingList<IP> lst = new PagingList<IP>();
		StringBuffer sb = new StringBuffer();
		sb.append("select ip_t.* from ip_t, component_t, device_t where ip_t.component_id_c = component_t.component_id_c ");
		sb.append(" and component_t.device_id_c  = device_t.device_id_c and ip_t.component_id_c = ? and "
				+ "device_t.customer_id_c = ? ");

		String sql = sb.toString();
		if (config != null) {
			sql = SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement(sql);
			ps.setLong(1, macID);
			ps.setLong(2, getCustomerID());
			rs = ps.executeQuery();
			while (rs.next()) {
				IP info = new IP();
				info.setIp(rs.getString(1));
				info.setMask(rs.getString(2));
				// The query already restricts ip_t.component_id_c to macID, so the adapter ID is
				// taken from the argument rather than from a column.
				info.setAdapterID(macID);
				lst.getData().add(info);
			}
			ps.close();
			ps = con.prepareStatement("select count(*) from (" + sb + ") t");
			ps.setLong(1, macID);
			ps.setLong(2, getCustomerID());
			lst.setRecordTotal(getRecordCount(ps));
		} finally {
			DBUtils.close(con, ps, rs);
		}
		return lst;
	}

	/**
	 * Lists every adapter of the customer with its MAC and device name; the component ID fills
	 * MacSelectorInfo's MAC ID and mac_c fills its MAC name.
	 */
	public PagingLoadResult<MacSelectorInfo> getAllMacInfo(PagingLoadConfig config) throws NamingException,
			SQLException {
		List<MacSelectorInfo> lst = new ArrayList<MacSelectorInfo>();
		StringBuffer sb = new StringBuffer();
		sb
				.append("select network_adapter_t.component_id_c, mac_c, device_t.name_c from network_adapter_t, device_t, component_t ");
		sb.append(" where component_t.component_id_c = network_adapter_t.component_id_c ").append(
				" and component_t.device_id_c = device_t.device_id_c");
		sb.append(" and device_t.customer_id_c = ?");

		String sql = sb.toString();
		if (config != null) {
			sql = SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement(sql);
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			while (rs.next()) {
				MacSelectorInfo info = new MacSelectorInfo();
				info.setMacID(rs.getLong(1));
				info.setMacName(rs.getString(2));
				info.setDeviceName(rs.getString(3));

				lst.add(info);
			}
			ps.close();
			ps = con.prepareStatement("select count(*) from ( " + sb + ") t");
			ps.setLong(1, getCustomerID());
			int total = getRecordCount(ps);

			return new BasePagingLoadResult<MacSelectorInfo>(lst, config == null ? 0 : config.getOffset(), total);
		} finally {
			DBUtils.close(con, ps, rs);
		}
	}

	public PagingLoadResult<MacSelectorInfo> searchMacInfoByDeviceName(String deviceName, PagingLoadConfig config)
			throws NamingException, SQLException {
		// A null deviceName becomes an empty key, giving the pattern %%, which matches every
		// non-null device name.
		String key = "";
		if (deviceName != null) {
			key = deviceName;
		}
		List<MacSelectorInfo> lst = new ArrayList<MacSelectorInfo>();
		StringBuffer sb = new StringBuffer();
		sb
				.append("select network_adapter_t.component_id_c, mac_c, device_t.name_c from network_adapter_t, device_t,"
						+ " component_t ");
		sb.append(" where component_t.component_id_c = network_adapter_t.component_id_c and "
				+ "component_t.device_id_c = device_t.device_id_c").append(
				" and device_t.customer_id_c = ? and  upper(device_t.name_c) like upper(?)");
		String pattern = "%" + key + "%";

		String sql = sb.toString();
		if (config != null) {
			sql = SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement(sql);
			// Here the customer ID is placeholder 1 and the pattern is placeholder 2, the reverse
			// of getIpsByIPAddr; the count query repeats this order.
			ps.setLong(1, getCustomerID());
			ps.setString(2, pattern);
			rs = ps.executeQuery();
			while (rs.next()) {
				MacSelectorInfo info = new MacSelectorInfo();
				info.setMacID(rs.getLong(1));
				info.setMacName(rs.getString(2));
				info.setDeviceName(rs.getString(3));

				lst.add(info);
			}
			ps.close();
			ps = con.prepareStatement("select count(*) from( " + sb + ") t");
			ps.setLong(1, getCustomerID());
			ps.setString(2, pattern);
			int total = getRecordCount(ps);
			return new BasePagingLoadResult<MacSelectorInfo>(lst, config == null ? 0 : config.getOffset(), total);
		} finally {
			DBUtils.close(con, ps, rs);
		}
	}

	/**
	 * Finds adapters whose component has an IP containing IPAddr, with a case-sensitive match
	 * unlike getIpsByIPAddr. An adapter with several matching IPs appears once per matching IP,
	 * both in the page and in the total.
	 */
	public PagingLoadResult<MacSelectorInfo> searchMacInfoByIPAddr(String IPAddr, PagingLoadConfig config)
			throws NamingException, SQLException {
		List<MacSelectorInfo> lst = new ArrayList<MacSelectorInfo>();
		StringBuffer sb = new StringBuffer();
		sb.append(
				"select network_adapter_t.component_id_c, mac_c, device_t.name_c from network_adapter_t, device_t, "
						+ "component_t, ip_t ").append(" where ").append(
				"component_t.component_id_c = network_adapter_t.component_id_c ").append(
				" and component_t.device_id_c = device_t.device_id_c").append(
				" and component_t.component_id_c = ip_t.component_id_c ")
				.append(" and device_t.customer_id_c = ? and  ip_t.ip_c like ?");
		String pattern = "%" + IPAddr + "%";

		String sql = sb.toString();
		if (config != null) {
			sql = SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement(sql);
			ps.setLong(1, getCustomerID());
			ps.setString(2, pattern);
			rs = ps.executeQuery();
			while (rs.next()) {
				MacSelectorInfo info = new MacSelectorInfo();
				info.setMacID(rs.getLong(1));
				info.setMacName(rs.getString(2));
				info.setDeviceName(rs.getString(3));
				
				lst.add(info);
			}
			ps.close();
			ps = con.prepareStatement("select count(*) from( " + sb + ") t");
			ps.setLong(1, getCustomerID());
			ps.setString(2, pattern);
			int total = getRecordCount(ps);
			return new BasePagingLoadResult<MacSelectorInfo>(lst, config == null ? 0 : config.getOffset(), total);
		} finally {
			DBUtils.close(con, ps, rs);
		}
	}

	/**
	 * Resolves the agent that owns the adapter ip refers to, matching the component's device ID to
	 * the agent ID. Only the first row is read, and null is returned when no agent of this
	 * customer matches.
	 */
	public AgentInfo getAgentByIP(IP ip) throws NamingException, SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			StringBuffer sb = new StringBuffer();
			sb
					.append(
							"select a.agent_id_c, a.device_name_c, a.domain_role_c from agent_t a, network_adapter_t b, "
									+ "component_t c where ").append(
							" b.component_id_c = c.component_id_c and c.device_id_c = a.agent_id_c  and b.component_id_c = ? ")
					.append(" and a.customer_id_c = ?");
			ps = con.prepareStatement(sb.toString());
			// The IP's adapter ID is used as a component ID, the same value the IP-returning
			// queries above store in it.
			ps.setLong(1, ip.getAdapterID());
			ps.setLong(2, getCustomerID());

			rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}

			AgentInfo info = new AgentInfo();

			info.setAgentID(rs.getLong(1));
			info.setDeviceName(rs.getString(2));
			info.setDomain(rs.getString(3));
			return info;

		} finally {
			DBUtils.close(con, ps, rs);
		}
	}

}
