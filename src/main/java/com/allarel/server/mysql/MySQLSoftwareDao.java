/*
 * Reads a customer's installed patches and software from MySQL tables for paged grid views. Each
 * public method gets a connection from the inherited getConnection, binds the inherited customer
 * ID as the first query parameter, and closes connection, statement and result set in a finally
 * block. Paged lookups run a count query for the total and a page query whose ORDER BY comes from
 * a fixed set of grid sort fields, then wrap both in a BasePagingLoadResult with the config's
 * offset. The protected getPatches overload borrows the caller's connection, so both patch queries
 * share one.
 */
package com.allarel.server.mysql;

import com.common.server.DBUtils;
import com.common.server.SQL;
import com.allarel.inventory.CustomerPatchInfo;
import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Patch;
import com.allarel.inventory.Software;
import com.allarel.server.SoftwareDao;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class MySQLSoftwareDao extends SoftwareDao {
	public MySQLSoftwareDao(long sessionID) {
		super(sessionID);
	}

	@Override
	public PagingLoadResult<CustomerPatchInfo> getPatches(PagingLoadConfig config) throws NamingException, SQLException {
		// The total is the number of distinct patch IDs installed for the customer, which matches
		// one row per patch in the page query.
		String sql = "SELECT count(distinct a.patch_ID_C)  FROM installed_patch_t a  WHERE a.customer_id_c=? ";

		Connection conn = getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, getCustomerID());
			int total = getRecordCount(stmt);
			
			// The page query reuses this connection; the overload closes only its own statement
			// and result set, and the finally below closes the connection.
			List<CustomerPatchInfo> installedPatches = getPatches(config, conn);

			return new BasePagingLoadResult<CustomerPatchInfo>(installedPatches, config.getOffset(), total);
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	protected List<CustomerPatchInfo> getPatches(PagingLoadConfig config, Connection conn) throws SQLException {

		List<CustomerPatchInfo> installedPatches = new ArrayList<CustomerPatchInfo>();

		// The inner query counts installed rows per patch for the customer as q.n, so a patch on
		// three devices gives n = 3; the join adds the patch_t details.
		String sql = "SELECT p.patch_ID_C, p.hotfix_id_c, p.description_c, p.details_c, p.service_pack_c, q.n FROM patch_t p INNER JOIN "
				+ "(SELECT DISTINCT b.patch_ID_C, count(b.device_id_c) as n  FROM installed_patch_t b  WHERE b.customer_id_c=? "
				+ " GROUP BY b.patch_ID_C) q ON p.patch_id_c=q.patch_id_c";
		if (config != null) {
			// Only three grid field names map to a column; any other field, or none, leaves the
			// rows unordered, and anything but DESC sorts ascending. For example, field count with
			// DESC appends order by q.n desc.
			if ("hotfixID".equals(config.getSortField())) {
				sql += " order by p.hotfix_id_c " + ((config.getSortDir() == SortDir.DESC) ? " desc " : "");
			} else if ("servicePack".equals(config.getSortField())) {
				sql += " order by p.service_pack_c " + ((config.getSortDir() == SortDir.DESC) ? " desc " : "");
			} else if ("count".equals(config.getSortField())) {
				sql += " order by q.n " + ((config.getSortDir() == SortDir.DESC) ? " desc " : "");
			}
			// Paging is applied only when a config is given; with a null config every patch row is
			// returned.
			sql = SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit());
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, getCustomerID());

			rs = stmt.executeQuery();
			while (rs.next()) {
				Patch p = new Patch();
				p.setId(rs.getLong("patch_id_c"));
				p.setHotfixID(rs.getString("hotfix_id_c"));
				p.setDescription(rs.getString("description_c"));
				p.setDetails(rs.getString("details_c"));
				p.setServicePack(rs.getString("service_pack_c"));

				CustomerPatchInfo ci = new CustomerPatchInfo();
				ci.setPatch(p);
				ci.setCount(rs.getLong("n"));

				installedPatches.add(ci);
			}
		} finally {
			// The connection is passed as null because it belongs to the caller, which closes it.
			DBUtils.close(null, stmt, rs);
		}
		return installedPatches;
	}

	@Override
	public long getSoftwaresCount() throws SQLException, NamingException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			// Counts distinct software installed on any device owned by the customer, going from
			// device_t to installed_software_t to software_t through nested IN clauses.
			sb.append("select count(distinct(a.software_id_c)) as cnt from software_t a ");
			sb.append(" where a.software_id_c in (select b.software_id_c from installed_software_t b ");
			sb.append(" where b.device_id_c in (select c.device_id_c from device_t c where c.customer_id_c=?) ");
			sb.append(")");

			stmt = conn.prepareStatement(sb.toString());
			stmt.setLong(1, getCustomerID());

			resultSet = stmt.executeQuery();

			// An empty result gives 0.
			return resultSet.next() ? resultSet.getLong(1) : 0;
		} finally {
			DBUtils.close(conn, stmt, resultSet);
		}
	}

	@Override
	public long getExpireLicensedSoftwareCount() throws NamingException, SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			StringBuilder sb = new StringBuilder();
			// Counts distinct installed software whose license for the same customer has a
			// non-null expiry before today; a license with no expiry date is never counted.
			sb.append("SELECT count(DISTINCT b.software_id_c) from installed_software_t b ");
			sb.append(" INNER JOIN software_license_t c ON b.software_id_c=c.software_id_c ");
			sb.append(" WHERE c.customer_id_c=? AND b.customer_id_c=c.customer_id_c ");
			sb.append(" and c.expiry_date_c is not null and c.expiry_date_c<? ");

			conn = getConnection();
			stmt = conn.prepareStatement(sb.toString());
			stmt.setLong(1, getCustomerID());
			// A java.sql.Date built from the current time is bound as today's date, so with the
			// strict less-than a license expiring today is not counted.
			stmt.setDate(2, new Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	@Override
	public PagingLoadResult<CustomerSoftwareInfo> getExpireLicensedSoftwares(PagingLoadConfig config) throws NamingException, SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<CustomerSoftwareInfo> softwareInfos = new ArrayList<CustomerSoftwareInfo>();
		try {
			StringBuilder sb = new StringBuilder();
			// The inner query gives one row per software ID, with deviceCount as the number of the
			// customer's devices that have it installed under an expired license; both
			// placeholders are in this part.
			sb.append(" SELECT a.software_id_c, count(a.device_id_c) as deviceCount from installed_software_t a ");
			sb.append(" INNER JOIN software_license_t b ON a.software_id_c=b.software_id_c");
			sb.append(" WHERE b.customer_id_c=? AND a.device_id_c IN (SELECT c.device_id_c FROM device_t c WHERE c.customer_id_c=b.customer_id_c)");
			sb.append(" AND b.expiry_date_c is NOT NULL AND b.expiry_date_c<?");
			sb.append(" GROUP BY a.SOFTWARE_ID_C ");

			StringBuilder sb2 = new StringBuilder();
			// The outer query adds software and license columns; the combined p.*, q.*, r.* row is
			// read by column name below.
			sb2.append("SELECT p.*, q.*, r.* FROM software_t p ");
			sb2.append(" INNER JOIN (").append(sb).append(") q ON p.software_id_c=q.software_id_c ");
			sb2.append(" INNER JOIN software_license_t r ON p.software_id_c=r.software_id_c ");

			// Captured before any ORDER BY is appended, so a null config runs the query unsorted
			// and unpaged.
			String sql = sb2.toString();
			if (config != null) {
				if ("name".equals(config.getSortField())) {
					sb2.append(" order by p.name_c ").append((config.getSortDir() == SortDir.DESC) ? " desc " : "");
				} else if ("licenseCount".equals(config.getSortField())) {
					sb2.append(" order by r.license_count_c ").append((config.getSortDir() == SortDir.DESC) ? " desc " : "");
				} else if ("count".equals(config.getSortField())) {
					sb2.append(" order by q.deviceCount ").append((config.getSortDir() == SortDir.DESC) ? " desc " : "");
				}
				sql = SQL.getInstance().getPagingSQL(sb2.toString(), config.getOffset(), config.getLimit());
			}

			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, getCustomerID());
			// One Date instance is bound to both the page query and the count query, so both use
			// the same cutoff.
			Date d = new Date(System.currentTimeMillis());
			stmt.setDate(2, d);
			rs = stmt.executeQuery();

			while (rs.next()) {
				Software s = new Software();
				s.setId(rs.getLong("software_id_c"));
				s.setName(rs.getString("name_c"));
				s.setVersion(rs.getString("version_c"));
				s.setManufacturer(rs.getString("publisher_c"));

				CustomerSoftwareInfo ci = new CustomerSoftwareInfo();
				ci.setType(rs.getInt("type_c"));
				ci.setLicenseCount(rs.getLong("license_count_c"));
				ci.setPurchasDate(rs.getDate("purchased_date_c"));
				ci.setExpiryDate(rs.getDate("expiry_date_c"));
				ci.setCount(rs.getLong("deviceCount"));
				ci.setSoftware(s);
				softwareInfos.add(ci);
			}
			stmt.close();

			// The total counts rows of the grouped inner query, one per software ID, with the same
			// two parameters at indexes 1 and 2.
			stmt = conn.prepareStatement("select count(*) from ( " + sb + " ) t");
			stmt.setLong(1, getCustomerID());
			stmt.setDate(2, d);
			// The offset falls back to 0 when no config was given.
			return new BasePagingLoadResult<CustomerSoftwareInfo>(softwareInfos, config == null ? 0 : config.getOffset(),
					getRecordCount(stmt));
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}
}
