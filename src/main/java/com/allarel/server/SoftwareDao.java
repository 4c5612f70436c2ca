/*
 * Records and reports one customer's software and patch inventory: catalog rows, license terms,
 * per-device installations, and paged listings and counts built from them. The store methods work
 * on a connection the caller passes in and leave it open. The item methods read the catalog id
 * from item.getSoftware().getId() or item.getPatch().getId(), so the catalog row must be stored
 * and its id set on the object first. The read methods open their own connection through
 * getConnection() and close it in finally. Paged reads build SQL, may append an ORDER BY chosen
 * from the sort field, hand it with offset and limit to the SQL paging helper, and run a separate
 * count query for the total.
 */
package com.allarel.server;

import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.allarel.inventory.Computer;
import com.allarel.inventory.ComputerBySoftware;
import com.allarel.inventory.CustomerPatchInfo;
import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Patch;
import com.allarel.inventory.PatchItem;
import com.allarel.inventory.Software;
import com.allarel.inventory.SoftwareItem;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.ProtocolException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Each instance is bound to the customer id passed to the superclass, and getCustomerID() feeds
 * that id into the license, installation and device filters below.
 */
public class SoftwareDao extends Dao4Customer {

	static Log _logger = LogFactory.getLog(SoftwareDao.class);

	/**
	 * License-status codes read by buildLicenseCountSQL and buildSoftwareLicenseSQL. Each code
	 * picks how license_count_c compares with the number of installation rows: 1 selects "<"
	 * (fewer licenses than installs), 2 selects ">" and 3 selects "=".
	 */
	public static final int UNDER_LICENSE = 1;
	public static final int OVER_LICENSE = 2;
	public static final int IN_COMPLIANCE_LICENSE = 3;

	public SoftwareDao(long customerID) {
		super(customerID);
	}

	/**
	 * Returns the id of the catalog row matching name and version, inserting a row first when none
	 * exists. The catalog table is not filtered by customer, so customers share one row per name
	 * and version.
	 */
	public long storeInSoftwareTable(Software software, Connection conn)
			throws SQLException {

		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		// An id is drawn before the lookup but is written only on the insert path; when a row is
		// found, the found id replaces it.
		long softwareID = Dao.nextID();
		try {
			String sql =  "SELECT software_id_c FROM software_t WHERE name_c=? AND version_c=?";
			// In SQL, "version_c=?" bound to null never matches, so a null version needs the IS
			// NULL form. Without it, every call for software with no version would insert another
			// row.
			if (software.getVersion() != null) {
				statement = conn.prepareStatement(sql);
				statement.setString(1, software.getName());
				statement.setString(2, software.getVersion());				
			}
			else {
				statement = conn.prepareStatement("SELECT software_id_c FROM software_t WHERE name_c=? AND version_c is null");
				statement.setString(1, software.getName());
			}			
			
			resultSet = statement.executeQuery();
			
			// If several rows share the name and version, the first row the database returns
			// supplies the id.
			if (resultSet.next()) {
				softwareID = resultSet.getLong(1);
			} else {
				statement = conn.prepareStatement("INSERT INTO software_t (software_id_c, name_c, version_c, publisher_c) values(?,?,?,?)");
				statement.setLong(1, softwareID);
				statement.setString(2, software.getName());
				statement.setString(3, software.getVersion());
				// The publisher column is filled from getManufacturer(), and the readers below map
				// it back to setManufacturer.
				statement.setString(4, software.getManufacturer());				
				statement.executeUpdate();
			}
		} finally {			
			// null is passed for the connection because the caller supplied it and still uses it.
			DBUtils.close(null, statement, resultSet);
		}

		return softwareID;
	}

	/**
	 * Inserts a license row for this customer only when none exists for the software. An existing
	 * row is left untouched, so later changes have to go through updateLicenseInfo or
	 * updateSoftwareType.
	 */
	public void storeLicenseInfo(CustomerSoftwareInfo info, Connection conn)
			throws SQLException {

		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = conn
					.prepareStatement("SELECT software_id_c, customer_id_c FROM software_license_t WHERE software_id_c=? and customer_id_c=?");
			// info.getSoftware().getId() must already hold a stored catalog id, normally the value
			// returned by storeInSoftwareTable.
			statement.setLong(1, info.getSoftware().getId());
			statement.setLong(2, getCustomerID());
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				statement = conn
						.prepareStatement("INSERT INTO software_license_t (software_id_c, customer_id_c, type_c, license_count_c, purchased_date_c, expiry_date_c, comments_c) values(?,?,?,?,?,?,?)");
				statement.setLong(1, info.getSoftware().getId());
				statement.setLong(2, getCustomerID());
				statement.setInt(3, info.getType());
				statement.setLong(4, info.getLicenseCount());
				// Null dates are stored as SQL NULL. A java.util.Date is converted through its
				// epoch milliseconds into java.sql.Date for a date column.
				statement
						.setDate(
								5,
								info.getPurchasDate() == null ? null : new java.sql.Date(
										info.getPurchasDate()
												.getTime()));
				statement
						.setDate(
								6,
								info.getExpiryDate() == null ? null : new java.sql.Date(
										info.getExpiryDate().getTime()));

				statement.setString(7, info.getComments());
				statement.executeUpdate();				
			}
		} finally {
			DBUtils.close(null, statement, resultSet);
		}
	}


	
	/**
	 * Adds one installation row per call with no existence check. Storing the same software and
	 * device twice gives two rows, and the count(device_id_c) queries below then count that device
	 * twice.
	 */
	public void storeSoftwareItem(SoftwareItem item, Connection conn) throws SQLException {

		String sql = "INSERT INTO installed_software_t (software_id_c, device_id_c, installDate_c, customer_id_c) values(?,?,?,?)";
		PreparedStatement statement = null;
		try {
			statement = conn.prepareStatement(sql);
			statement.setLong(1, item.getSoftware().getId());
			statement.setLong(2, item.getDeviceID());		
			Date installDate = null;
			if (item.getInstallDate() != null) {
				// java.sql.Date is built from the millisecond value, and a null install date stays
				// null so setDate writes SQL NULL.
				installDate = new Date(item.getInstallDate().getTime());
			}
			statement.setDate(3, installDate);
			statement.setLong(4, getCustomerID());
			statement.executeUpdate();
		} finally {			
			DBUtils.close(null, statement, null);
		}		
	}
	
	/**
	 * <b>function:</b> get all softwares that are installed to the computer
	 * @param deviceID
	 * @return
	 * @throws NamingException
	 * @throws SQLException
	 */
	public List<SoftwareItem> getSoftwareItems(long deviceID) throws NamingException, SQLException {
		
		List<SoftwareItem> results = new ArrayList<SoftwareItem>();
		// The inner join with software_license_t drops installed software that has no license row
		// for this customer. DISTINCT collapses identical joined rows, so a device holding the
		// same software twice with the same date yields one item.
		String sql = "SELECT DISTINCT a.software_id_c, a.name_c, a.version_c, a.publisher_c, b.type_c, c.installDate_c FROM software_t a, software_license_t b, installed_software_t c WHERE a.software_id_c=b.software_id_c AND a.software_id_c=c.software_id_c AND c.device_id_c=? AND b.customer_id_c=?";
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			conn = this.getConnection();
			statement = conn.prepareStatement(sql);
			statement.setLong(1, deviceID);
			statement.setLong(2, getCustomerID());
			resultSet = statement.executeQuery();
	
			while (resultSet.next()) {
				Software software = new Software();
				software.setId(resultSet.getLong(1));
				software.setName(resultSet.getString(2));
				software.setVersion(resultSet.getString(3));
				software.setManufacturer(resultSet.getString(4));
	
				CustomerSoftwareInfo info = new CustomerSoftwareInfo();
				info.setSoftware(software);
				// Only the license type is copied from the license row. Count and dates stay unset
				// on the info built here.
				info.setType(resultSet.getInt(5));
				SoftwareItem item = new SoftwareItem();
				item.setDeviceID(deviceID);
				item.setInstallDate(resultSet.getDate(6));
				item.setCustomerSoftwareInfo(info);
				
				results.add(item);
			}
		} finally {			
			DBUtils.close(conn, statement, resultSet);
		}
		return results;
	}	
	
	/**
	 * <b>function:</b> get all installed softwares
	 * @return
	 * @throws NamingException 
	 * @throws SQLException 
	 */
	public PagingLoadResult<CustomerSoftwareInfo> getSoftwares(PagingLoadConfig config) throws NamingException, SQLException {
		
		// The total counts distinct software installed for this customer, while the page comes
		// from getSoftwares(config, conn).
		String sql = "SELECT count(DISTINCT a.software_id_c)  FROM installed_software_t a where a.customer_id_c=?";
		Connection conn = this.getConnection();	

		PreparedStatement statement = null;
		ResultSet resultSet = null;		
		
		try {
			statement = conn.prepareStatement(sql);
			statement.setLong(1, getCustomerID());
			int totalRecords = getRecordCount(statement);
			// The helper shares this connection and does not close it; the finally below closes it
			// after both queries.
			List<CustomerSoftwareInfo> softwares = getSoftwares(config, conn);
			return new BasePagingLoadResult<CustomerSoftwareInfo>(softwares, config
					.getOffset(), totalRecords);
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}
		
	}

	/**
	 * <b>function:</b> get computers that install the specified software
	 * @param softwareID
	 * @return
	 * @throws SQLException 
	 * @throws NamingException 
	 */
	public PagingLoadResult<ComputerBySoftware> getComputersBySoftware(long softwareID, PagingLoadConfig config) throws SQLException, NamingException {
		
		List<ComputerBySoftware> results = new ArrayList<ComputerBySoftware>();	
		// Customer scope comes through device_t.customer_id_c rather than the installation table's
		// own customer column. The first parameter is the software id and the second the customer
		// id.
		String sql = "SELECT  a.display_name_c, a.domain_c, c.installDate_c, a.device_id_c FROM computer_t a, software_t b, installed_software_t c, device_t d WHERE a.device_id_c=c.device_id_c AND b.software_id_c=c.software_id_c and b.software_id_c=? AND a.device_id_c=d.device_id_c AND d.customer_id_c=?";
		// Paging wraps the base SQL, and the unpaged text is kept for the count query further
		// down.
		String pagingSQL = SQL.getInstance().getPagingSQL(sql, config.getOffset(),
				config.getLimit());
		
		Connection conn = this.getConnection();	

		PreparedStatement statement = null;
		ResultSet resultSet = null;		
		
		try {
			statement = conn.prepareStatement(pagingSQL);
			statement.setLong(1, softwareID);
			statement.setLong(2, getCustomerID());
			resultSet = statement.executeQuery();
	
			while (resultSet.next()) {
				Computer computer = new Computer();
				computer.setDisplayName(resultSet.getString(1));
				computer.setDomain(resultSet.getString(2));
				
				SoftwareItem item = new SoftwareItem();
				item.setInstallDate(resultSet.getDate(3));
				item.setDeviceID(resultSet.getLong(4));
				CustomerSoftwareInfo info = new CustomerSoftwareInfo();
				// An empty Software is attached so the item carries a CustomerSoftwareInfo with a
				// non-null Software, though none of its fields are set.
				info.setSoftware(new Software());
				item.setCustomerSoftwareInfo(info);
				
				ComputerBySoftware cs = new ComputerBySoftware();
				cs.setComputer(computer);
				cs.setSoftware(item);
				results.add(cs);
			}
	
			// The total wraps the unpaged query as a derived table and binds the same two
			// parameters. For example, with 45 matches, offset 20 and limit 10, the page holds 10
			// rows and the total is 45.
			statement = conn.prepareStatement("SELECT count(*) from ( " + sql + " ) t");
			statement.setLong(1, softwareID);
			statement.setLong(2, getCustomerID());
			int totalRecords = getRecordCount(statement);
			
			return new BasePagingLoadResult<ComputerBySoftware>(results, config.getOffset(), totalRecords);
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}		
	}
	
	/**
	 * <b>function: </b>update software license type user sets manually
	 * @param softwares
	 * @throws SQLException 
	 * @throws NamingException 
	 */
	public boolean updateSoftwareType(List<CustomerSoftwareInfo> softwares) throws SQLException, NamingException {
		
		// The return value is always true; a failed update surfaces only as an SQLException.
		boolean result = true;
		String sql = "UPDATE software_license_t SET type_c=? WHERE software_id_c=? AND customer_id_c=?";
		Connection conn = null;
		PreparedStatement statement = null;
		try {
			conn = this.getConnection();

			statement = conn.prepareStatement(sql);
			// One batched UPDATE is added per entry. An entry with no license row for this
			// customer updates nothing, and an empty list runs an empty batch.
			for (CustomerSoftwareInfo software : softwares) {
				statement.setInt(1, software.getType());
				statement.setLong(2, software.getSoftware().getId());
				statement.setLong(3, getCustomerID());
				statement.addBatch();
			}
	
			statement.executeBatch();
		} finally {
			DBUtils.close(conn, statement, null);
		}
		
		return result;
	}
	
//=========================================== Patches below
	
	public long storeInPatchTable(Patch patch, Connection conn) throws SQLException {

		// Returns the id of the patch row for the hotfix id, inserting it when absent and filling
		// in a missing title when present. On any exception the error is logged and patchID is
		// returned: the found id if the lookup got that far, otherwise the freshly drawn id
		// whether or not a row was written.
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		long patchID = Dao.nextID();
		try {
			String sql = "SELECT patch_id_c, details_c FROM patch_t WHERE hotfix_id_c=?";
			String hotfixID = patch.getHotfixID();		
			statement = conn.prepareStatement(sql);
			statement.setString(1, hotfixID);
			resultSet = statement.executeQuery();
	
			if (resultSet.next()) {
				patchID = resultSet.getLong(1);
				// 已存在但没有details时，获取KB标题并更新表记录
							
				if (resultSet.getString("details_c") == null) {
					
					// A failure while updating details is logged here, and the found id is still
					// returned.
					try {
						String details =  fetchKBTitle(patch.getKBID());
						if (details != null) {
							// The update is keyed by hotfix id, so every row with that hotfix id
							// gets the title.
							statement = conn.prepareStatement("UPDATE patch_t SET details_c=? WHERE hotfix_id_c=?");
							statement.setString(1, details);
							statement.setString(2, hotfixID);
							statement.executeUpdate();				
						}
					} catch(Exception e) {
						_logger.error("", e);
					} 
				}						
			} else {
				// Each new hotfix costs one HTTP request before the insert. A null title is stored
				// as NULL, so a later call for the same hotfix retries the fetch through the
				// update branch above.
				patch.setDetails(fetchKBTitle(patch.getKBID()));
				
				statement = conn.prepareStatement("INSERT INTO patch_t (patch_id_c, hotfix_id_c, description_c, details_c, service_pack_c) values(?,?,?,?,?)");
				statement.setLong(1, patchID);
				statement.setString(2, patch.getHotfixID());
				statement.setString(3, patch.getDescription());
				statement.setString(4, patch.getDetails());
				statement.setString(5, patch.getServicePack());
				statement.executeUpdate(); 
				
			}
			return patchID;

		} catch(Exception e) {
			_logger.error("", e);
			return patchID; 			
		}
		
		finally {
			DBUtils.close(null, statement, resultSet);
		}

	}
	
	/**
	 * Fetches a support page for the KB id and returns the text between its first title tags.
	 * Returns null for a null id, a non-200 status, the generic page title, an IOException or any
	 * other exception, and "N/A" on a ProtocolException.
	 */
	private String fetchKBTitle(String kbID) {
		
		if (kbID != null) {
			
			HttpMethod method = null;
			try {
				String url = "http://support.microsoft.com/?kbid=" + kbID;
				method = new GetMethod(url); 
				method.addRequestHeader("Content-type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				HttpClient httpClient = new HttpClient();
				int statusCode = 0;
				
					statusCode = httpClient.executeMethod(method);				

					if (statusCode == 200) {
						String temp = method.getResponseBodyAsString();
						// If the page has no title tags, indexOf returns -1. The start becomes 6
						// and the end -1, substring throws, and the generic catch below logs the
						// error and null is returned.
						temp = temp.substring(
								temp.indexOf("<title>") + "<title>".length(),
								temp.indexOf("</title>"));
						
						// A page carrying this generic title is treated as having no title for the
						// KB id.
						if ("Help and Support".equals(temp)) {
							temp = null;
						}
						return temp;
					}
					return null;
				
			} catch (ProtocolException e) {
								
				_logger.info("URL NOT EXISTS: " + kbID);
				
				// "N/A" is non-null, so storeInPatchTable stores it as the details. The
				// null-details refresh will then not fetch again for that hotfix.
				return "N/A";
			} catch (IOException e) {
				
			} catch (Exception e) {
				_logger.error("", e);
			} finally {
				// The HTTP connection is released whether the request succeeded, failed or threw.
				if (method != null) {
					method.releaseConnection();
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Adds one installation row per call, like storeSoftwareItem, with the patch id taken from
	 * item.getPatch().getId(). Duplicates are not checked.
	 */
	public void storePatchItem(PatchItem item, Connection conn) throws SQLException {
		String sql = "INSERT INTO installed_patch_t (patch_id_c, device_id_c, installDate_c, customer_id_c) values(?,?,?,?)";
		PreparedStatement statement = null;
		try {
			statement = conn.prepareStatement(sql);
			statement.setLong(1, item.getPatch().getId());
			statement.setLong(2, item.getDeviceID());
			_logger.debug("patch id: " + item.getPatch().getId() + ", device id: " + item.getDeviceID());
			Date installDate = null;
			if (item.getInstallDate() != null) {
				installDate = new Date(item.getInstallDate().getTime());
			}
			statement.setDate(3, installDate);
			statement.setLong(4, getCustomerID());
			statement.executeUpdate();
		} finally {
			DBUtils.close(null, statement, null);
		}
	}
	
	public List<PatchItem> getPatchItems(long deviceID) throws NamingException, SQLException {
		
		List<PatchItem> results = new ArrayList<PatchItem>();
		
		// Rows are selected by device id alone; no customer column is tested in this query.
		String sql = "SELECT a.patch_id_c, a.hotfix_id_c, a.description_c, a.details_c, a.service_pack_c, b.installDate_c FROM patch_t a, installed_patch_t b WHERE a.patch_id_c=b.patch_id_c and b.device_id_c=?";

		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
		    conn = this.getConnection();
			statement = conn.prepareStatement(sql);
			statement.setLong(1, deviceID);
	
			resultSet = statement.executeQuery();
	
			while (resultSet.next()) {
				Patch patch = new Patch();
				// Columns are read by name, so the order of the SELECT list can change without
				// breaking this mapping.
				patch.setId(resultSet.getLong("patch_id_c"));
				patch.setHotfixID(resultSet.getString("hotfix_id_c"));
				patch.setDescription(resultSet.getString("description_c"));
				patch.setDetails(resultSet.getString("details_c"));
				patch.setServicePack(resultSet.getString("service_pack_c"));
				
				CustomerPatchInfo info = new CustomerPatchInfo();
				info.setPatch(patch);
				PatchItem item = new PatchItem();
				item.setDeviceID(deviceID);
				item.setInstallDate(resultSet.getDate("installDate_c"));
				item.setCustomerPatchInfo(info);
				
				results.add(item);
			}
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}
		return results;
	}
	
	public PagingLoadResult<CustomerPatchInfo> getPatches(PagingLoadConfig config) throws NamingException, SQLException {
		// The total counts distinct patch ids installed for this customer, and queryPatchInfos
		// supplies the page on the same connection.
		String sql = "SELECT count(distinct a.patch_ID_C)  FROM installed_patch_t a  WHERE a.customer_id_c=? ";
		Connection conn = this.getConnection();

		PreparedStatement statement = null;
		ResultSet resultSet = null;		
		
		try {
			statement = conn.prepareStatement(sql);
			statement.setLong(1, getCustomerID());
			int totalRecords = getRecordCount(statement);
			
			List<CustomerPatchInfo> patches = queryPatchInfos(config, conn);
			return new BasePagingLoadResult<CustomerPatchInfo>(patches, config
					.getOffset(), totalRecords);
			
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}
				
	}
	
	public PagingLoadResult<ComputerBySoftware> getComputersByPatch(long patchID, PagingLoadConfig config) throws SQLException, NamingException {
		
		List<ComputerBySoftware> results = new ArrayList<ComputerBySoftware>();
		
		// The SELECT mirrors getComputersBySoftware but joins patch tables, and it reads the
		// device id from the installation row.
		String sql = "SELECT a.display_name_c, a.domain_c, c.installDate_c, c.device_id_c FROM computer_t a, patch_t b, installed_patch_t c, device_t d WHERE a.device_id_c=c.device_id_c AND b.patch_id_c=c.patch_id_c and b.patch_id_c=? AND a.device_id_c=d.device_id_c AND d.customer_id_c=?";
		
		String pagingSQL = SQL.getInstance().getPagingSQL(sql, config.getOffset(),
				config.getLimit());
		
		Connection conn = this.getConnection();	

		PreparedStatement statement = null;
		ResultSet resultSet = null;		
		
		try {
			statement = conn.prepareStatement(pagingSQL);
			statement.setLong(1, patchID);
			statement.setLong(2, getCustomerID());
			resultSet = statement.executeQuery();
	
			while (resultSet.next()) {
				Computer computer = new Computer();
				computer.setDisplayName(resultSet.getString(1));
				computer.setDomain(resultSet.getString(2));
				
				// A SoftwareItem carries the install date and device id so patch results share the
				// ComputerBySoftware type. Unlike the software variant, no CustomerSoftwareInfo is
				// attached.
				SoftwareItem item = new SoftwareItem();
				item.setInstallDate(resultSet.getDate(3));
				item.setDeviceID(resultSet.getLong(4));
				
				ComputerBySoftware cs = new ComputerBySoftware();
				cs.setComputer(computer);
				cs.setSoftware(item);
				results.add(cs);
			}
			
			// The total counts installation rows by the installation table's own customer column
			// rather than re-running the joined query.
			statement = conn.prepareStatement("SELECT count(device_id_c) FROM installed_patch_t WHERE patch_id_c=? AND customer_id_c=?");
			statement.setLong(1, patchID);
			statement.setLong(2, getCustomerID());
			int totalRecords = getRecordCount(statement);
			
			return new BasePagingLoadResult<ComputerBySoftware>(results, config.getOffset(), totalRecords);
		
		} finally {
			DBUtils.close(conn, statement, resultSet);			
		}
	}
	
	/**
	 * Overwrites count, dates and comments on the existing license row and leaves type_c
	 * unchanged. When no row exists nothing changes, and true is still returned.
	 */
	public boolean updateLicenseInfo(CustomerSoftwareInfo license) throws NamingException, SQLException {
		String sql = "UPDATE software_license_t SET license_count_c=?, purchased_date_c=?, expiry_date_c=?, comments_c=? WHERE software_id_c=? AND customer_id_c=?";
		boolean result = true;
		Connection conn = this.getConnection();	

		PreparedStatement statement = null;
		ResultSet resultSet = null;		
		
		try {
		
			statement = conn.prepareStatement(sql);
			statement.setLong(1, license.getLicenseCount());
			java.util.Date date = license.getPurchasDate();
			statement.setDate(2, date == null? null:new java.sql.Date(date.getTime()));
			date = license.getExpiryDate();
			statement.setDate(3, date == null? null:new java.sql.Date(date.getTime()));
			statement.setString(4, license.getComments());
			statement.setLong(5, license.getSoftware().getId());
			statement.setLong(6, getCustomerID());
			statement.executeUpdate();
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}
		return result;
	}

	/**
	 * Passing null config makes queryPatchInfos return every row, with no ORDER BY and no paging.
	 */
	public List<CustomerPatchInfo> getPatches() throws SQLException {
		Connection conn = null;
		try {
			conn = this.getConnection();
			return queryPatchInfos(null, conn);
		} finally {
			DBUtils.close(conn, null, null);
		}
	}		
	
	/**
	 * Passing null config makes getSoftwares(config, conn) return every row, unsorted and unpaged.
	 */
	public List<CustomerSoftwareInfo> getSoftwares() throws SQLException {
		Connection conn = null;
		try {
			conn = this.getConnection();
			return getSoftwares(null, conn);
		} finally {
			DBUtils.close(conn, null, null);
		}
	}		
	
	private List<CustomerPatchInfo> queryPatchInfos(PagingLoadConfig config, Connection conn) throws SQLException {
		
		List<CustomerPatchInfo> results = new ArrayList<CustomerPatchInfo>();
		
		// Derived table q counts installation rows per patch over this customer's devices. The
		// inner join keeps only patches installed on at least one of them, and n becomes the
		// count.
		String sql = "SELECT p.patch_ID_C, p.hotfix_id_c, p.description_c, p.details_c, p.service_pack_c, q.n FROM patch_t p INNER JOIN (SELECT DISTINCT b.patch_ID_C, count(b.device_id_c) as n FROM installed_patch_t b, device_t c WHERE b.device_id_c=c.device_id_c AND c.customer_id_c=? GROUP BY b.patch_ID_C) q ON p.patch_id_c=q.patch_id_c";
		if (config != null) {
			// Only the fields hotfixID, servicePack and count add an ORDER BY. Any other sort
			// field leaves the query unordered but still paged. DESC appends " desc "; anything
			// else sorts ascending by default.
			if ("hotfixID".equals(config.getSortField())) {
				sql += " order by p.hotfix_id_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			} else if ("servicePack".equals(config.getSortField())) {
				sql += " order by p.service_pack_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			} else if ("count".equals(config.getSortField())) {
				sql += " order by q.n " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			}
			// ORDER BY is appended before paging so the paging helper receives the ordered query.
			sql = SQL.getInstance().getPagingSQL(sql,
					config.getOffset(), config.getLimit());
			
		} 
		
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = conn.prepareStatement(sql);		
			statement.setLong(1, getCustomerID());
			
			resultSet = statement.executeQuery();
	
			while (resultSet.next()) {
				Patch patch = new Patch();
				patch.setId(resultSet.getLong("patch_id_c"));
				patch.setHotfixID(resultSet.getString("hotfix_id_c"));
				patch.setDescription(resultSet.getString("description_c"));
				patch.setDetails(resultSet.getString("details_c"));
				patch.setServicePack(resultSet.getString("service_pack_c"));
				CustomerPatchInfo info = new CustomerPatchInfo();
				info.setPatch(patch);
				info.setCount(resultSet.getLong("n"));
				results.add(info);
			}
		} finally {
			DBUtils.close(null, statement, resultSet);
		}
		
		return results;
	
	}
	protected List<CustomerSoftwareInfo> getSoftwares(PagingLoadConfig config, Connection conn) throws SQLException {
		List<CustomerSoftwareInfo> results = new ArrayList<CustomerSoftwareInfo>();		
		
		// Joins the catalog, license rows and a per-software count of installation rows for this
		// customer. The q.customer_id_c=r.customer_id_c condition keeps only this customer's
		// license row. Software installed without a license row is left out.
		String sql = "SELECT DISTINCT p.SOFTWARE_ID_C, p.NAME_C, p.VERSION_C, p.PUBLISHER_C, q.type_c, q.license_count_c, q.purchased_date_c, q.expiry_date_c, r.deviceCount FROM software_t p INNER JOIN software_license_t q ON p.software_id_c=q.software_id_c INNER JOIN (SELECT DISTINCT a.SOFTWARE_ID_C, count(a.device_id_c) as deviceCount, a.customer_id_c  FROM installed_software_t a  WHERE a.customer_id_c=? GROUP BY a.SOFTWARE_ID_C, a.customer_id_c) r  ON p.software_id_c=r.software_id_c and q.customer_id_c=r.customer_id_c";
	
		if (config != null) {
			// Recognised sort fields are name, licenseCount, count and manufacturer; any other
			// field gives no ORDER BY.
			if ("name".equals(config.getSortField())) {
				sql += " order by p.name_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			} else if ("licenseCount".equals(config.getSortField())) {
				sql += " order by q.license_count_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			} else if ("count".equals(config.getSortField())) {
				sql += " order by r.deviceCount " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			} else if ("manufacturer".equals(config.getSortField())) {
				sql += " order by p.PUBLISHER_C " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			}
			sql = SQL.getInstance().getPagingSQL(sql,
					config.getOffset(), config.getLimit());
		} 

		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = conn.prepareStatement(sql);
			statement.setLong(1, getCustomerID());
	
			resultSet = statement.executeQuery();
	
			while (resultSet.next()) {
				Software software = new Software();
				// Columns are read by position, so reordering the SELECT list would shift every
				// field below.
				software.setId(resultSet.getLong(1));
				software.setName(resultSet.getString(2));
				software.setVersion(resultSet.getString(3));
				software.setManufacturer(resultSet.getString(4));
				
				CustomerSoftwareInfo info = new CustomerSoftwareInfo();
				info.setType(resultSet.getInt(5));
				info.setLicenseCount(resultSet.getLong(6));
				info.setPurchasDate(resultSet.getDate(7));
				info.setExpiryDate(resultSet.getDate(8));
				info.setCount(resultSet.getLong(9));
				info.setSoftware(software);
				results.add(info);
			}
		} finally {
			DBUtils.close(null, statement, resultSet);
		}
		
	
		return results;
	}
	
	public long getSoftwaresCount() throws SQLException, NamingException {
		long count = 0;
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			conn = this.getConnection();
			
			StringBuilder sql = new StringBuilder();
			// Counts distinct software installed on any of this customer's devices, found through
			// device_t. Unlike the listing queries, no license row is required.
			sql.append("select count(distinct(a.software_id_c)) as cnt from software_t a ")
			.append(" where a.software_id_c in (select b.software_id_c from installed_software_t b ")
			.append(" where b.device_id_c in (select c.device_id_c from device_t c where c.customer_id_c=?) ")
			.append(")");
			
			statement = conn.prepareStatement(sql.toString());
			
			statement.setLong(1, getCustomerID());					
	
			resultSet = statement.executeQuery();
	
			if (resultSet.next()) {
				count = resultSet.getLong(1);				
			} 
			
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}
		
		return count;
	}
	
	/**
	 * <b>function:</b> get software count per each license count status
	 * ({@link #UNDER_LICENSE}, {@link #OVER_LICENSE}, {@link #IN_COMPLIANCE_LICENSE}); 0 for any other value
	 * @param type
	 * @return
	 * @throws NamingException 
	 * @throws SQLException 
	 */
	public long getSoftwareCountByLicenseCountType(int type) throws NamingException, SQLException {
		
		long count = 0;
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			String sql = buildLicenseCountSQL(type);
			// An unknown type returns 0 before any connection is opened.
			if (sql == null) {
				return count;
			}
						
			conn = this.getConnection();
			
			statement = conn.prepareStatement(sql);
			
			statement.setLong(1, getCustomerID());
										
			resultSet = statement.executeQuery();
	
			if (resultSet.next()) {
				count = resultSet.getLong(1);
			} 			
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}
		
		return count;
	}
	
	public long getExpireLicensedSoftwareCount() throws NamingException, SQLException {
		long count = 0;
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			
			StringBuilder sql = new StringBuilder();
			// Counts distinct installed software whose license for this customer has an expiry
			// date before now. A null expiry never counts as expired.
			sql.append("SELECT count(DISTINCT b.software_id_c) from installed_software_t b ")
			.append(" INNER JOIN software_license_t c ON b.software_id_c=c.software_id_c ")
			.append(" WHERE c.customer_id_c=? AND b.device_id_c in (SELECT d.device_id_c from device_t d where d.customer_id_c=c.customer_id_c) ")
			.append(" and c.expiry_date_c is not null and c.expiry_date_c<? ");
			
			
			conn = this.getConnection();
			
			statement = conn.prepareStatement(sql.toString());
			
			statement.setLong(1, getCustomerID());
							
			// The cutoff is the current moment, taken when the query is built.
			java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
			statement.setDate(2, date);
									
			resultSet = statement.executeQuery();
	
			if (resultSet.next()) {
				count = resultSet.getLong(1);							
			} 			
		
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}

		
		return count;
	}		
	
	/**
	 * Builds a count of this customer's licensed, installed software whose license count compares
	 * with its installation-row count as the type selects. For example, 5 licenses and 7
	 * installation rows give 5 < 7, so the software counts as UNDER_LICENSE. Returns null for any
	 * other type.
	 */
	private String buildLicenseCountSQL(int type) {
		StringBuilder sql = new StringBuilder();
		// The join with installed_software_t limits the count to software that has at least one
		// installation row for the customer. Rows whose license count is -1 are never compared.
		sql.append("select count(DISTINCT b.SOFTWARE_ID_C) as myCount from software_license_t b")
			.append(" inner join installed_software_t i on (b.customer_id_c=i.customer_id_c and b.software_id_c=i.software_id_c)")
			.append(" where b.customer_id_c = ?")			 
			.append(" AND b.license_count_c <> -1")
			.append(" and b.license_count_c ");
		
		switch (type) {
		case UNDER_LICENSE:
			sql.append(" < ");
			break;
			
		case OVER_LICENSE:
			sql.append(" > ");
			break;
			
		case IN_COMPLIANCE_LICENSE:
			sql.append(" = ");
			break;
		default:
			return null;
		}
		
        // The correlated subquery counts installation rows, not distinct devices, for the same
        // software and customer.
        sql.append(" (select count(c2.device_id_c) from installed_software_t c2")
        	.append(" where b.software_id_c=c2.SOFTWARE_ID_C and c2.customer_id_c=b.customer_id_c)");
		
		return sql.toString();		
	}
	
	/**
	 * Builds one row per software with its deviceCount, in the form used as derived table q by
	 * getSoftwaresByLicenseCountType. It applies the same license-count test as
	 * buildLicenseCountSQL and returns null for an unknown status.
	 */
	private static String buildSoftwareLicenseSQL(int licenseType) {
		
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT a.software_id_c, count(a.device_id_c) as deviceCount, a.customer_id_c from installed_software_t a ")
			.append(" INNER JOIN software_license_t b ON a.software_id_c=b.software_id_c")
			.append(" WHERE b.customer_id_c=? AND a.device_id_c IN (SELECT c.device_id_c from device_t c WHERE c.customer_id_c=b.customer_id_c)")
			.append(" AND b.license_count_c<>-1")
			.append(" AND b.license_count_c ");

		switch (licenseType) {
		case UNDER_LICENSE:
			
			sql.append(" < ");
			break;
			
		case OVER_LICENSE:
			sql.append(" > ");
			break;
			
		case IN_COMPLIANCE_LICENSE:
			sql.append(" = ");
			break;
		default:
			return null;
		}
		
        sql.append(" (select count(c2.device_id_c) from installed_software_t c2 ")
        	.append(" where b.software_id_c=c2.SOFTWARE_ID_C and c2.customer_id_c=b.customer_id_c)")
        	.append(" GROUP BY a.software_id_c ");
		
		return sql.toString();	
	}
	
	/* 根据license count统计安装了哪些软件，以及安装数目，paging */
	public PagingLoadResult<CustomerSoftwareInfo> getSoftwaresByLicenseCountType(PagingLoadConfig config, int licenseCountStatus) throws SQLException {
		List<CustomerSoftwareInfo> results = new ArrayList<CustomerSoftwareInfo>();
		
		// The same inner SQL feeds both the page query and the count query, so both see the same
		// set of software.
		String innerSQL = buildSoftwareLicenseSQL(licenseCountStatus);
		
		String sql1 = new StringBuilder().append("SELECT p.*, q.*, r.* FROM software_t p INNER JOIN (").append(innerSQL).append(") q ON p.software_id_c=q.software_id_c ")
										.append(" INNER JOIN software_license_t r ON p.software_id_c=r.software_id_c and q.customer_id_c=r.customer_id_c")
										.toString();
		// sql keeps the unordered, unpaged text used when config is null. ORDER BY goes only onto
		// sql1, which is then paged into sql.
		String sql = sql1;
		
		if (config != null) {
			if ("name".equals(config.getSortField())) {
				sql1 += " order by p.name_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			} else if ("licenseCount".equals(config.getSortField())) {
				sql1 += " order by r.license_count_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			} else if ("count".equals(config.getSortField())) {
				sql1 += " order by q.deviceCount " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			}
			sql = SQL.getInstance().getPagingSQL(sql1,
					config.getOffset(), config.getLimit());
		}
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			conn = this.getConnection();

			statement = conn.prepareStatement(sql);
			
			statement.setLong(1, getCustomerID());
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				Software software = new Software();
				// The SELECT of p.*, q.* and r.* repeats names such as software_id_c. JDBC returns
				// the first matching column for a name, which here is the catalog table's.
				software.setId(resultSet.getLong("software_id_c"));
				software.setName(resultSet.getString("name_c"));
				software.setVersion(resultSet.getString("version_c"));
				software.setManufacturer(resultSet.getString("publisher_c"));
				
				CustomerSoftwareInfo info = new CustomerSoftwareInfo();
				info.setType(resultSet.getInt("type_c"));
				
				info.setLicenseCount(resultSet.getLong("license_count_c"));
				info.setPurchasDate(resultSet.getDate("purchased_date_c"));
				info.setExpiryDate(resultSet.getDate("expiry_date_c"));
					
				info.setCount(resultSet.getLong("deviceCount"));
										
				info.setSoftware(software);
				results.add(info);
			}	
			statement.close();
			// The total wraps only the grouped inner SQL, giving one row per qualifying software,
			// and binds just the customer id.
			statement = conn.prepareStatement("select count(*) from ( " + innerSQL + " ) t");
			
			statement.setLong(1, getCustomerID());
			int totalRecords = getRecordCount(statement);
			
			// With null config the offset reported is 0, and the page holds every row.
			return new BasePagingLoadResult<CustomerSoftwareInfo>(results, config == null ? 0 : config.getOffset(), totalRecords);
								
		} finally {
			DBUtils.close(conn, statement, resultSet);
		}
					
	}
	
	public PagingLoadResult<CustomerSoftwareInfo> getExpireLicensedSoftwares(PagingLoadConfig config) throws NamingException, SQLException {		
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		List<CustomerSoftwareInfo> results = new ArrayList<CustomerSoftwareInfo>();
		try {
		
			StringBuilder sql = new StringBuilder();
			
			// Inner query: one row per software installed on this customer's devices whose license
			// expiry date is set and before the cutoff. Its parameters are the customer id and
			// then the date.
			sql.append(" SELECT a.software_id_c, count(a.device_id_c) as deviceCount from installed_software_t a ")
				.append(" INNER JOIN software_license_t b ON a.software_id_c=b.software_id_c")
				.append(" WHERE b.customer_id_c=? AND a.device_id_c IN (SELECT c.device_id_c FROM device_t c WHERE c.customer_id_c=b.customer_id_c)")
				.append(" AND b.expiry_date_c is NOT NULL AND b.expiry_date_c<?")
				.append(" GROUP BY a.SOFTWARE_ID_C ");
			
			StringBuilder sql1 = new StringBuilder();
			sql1.append("SELECT p.*, q.*, r.* FROM software_t p ").append(" INNER JOIN (").append(sql).append(") q ON p.software_id_c=q.software_id_c ")
				.append(" INNER JOIN software_license_t r ON p.software_id_c=r.software_id_c ");
								
			// sql2 keeps the unordered, unpaged text for a null config, while ordering is appended
			// to sql1 only.
			String sql2 = sql1.toString();
						
			if (config != null) {
				if ("name".equals(config.getSortField())) {
					sql1.append(" order by p.name_c ")
					.append(config.getSortDir() == SortDir.DESC ? " desc " : "");
				} else if ("licenseCount".equals(config.getSortField())) {
					sql1.append(" order by r.license_count_c ").append(config.getSortDir() == SortDir.DESC ? " desc " : "");
				} else if ("count".equals(config.getSortField())) {
					sql1.append(" order by q.deviceCount ").append(config.getSortDir() == SortDir.DESC ? " desc " : "");
				}
				sql2 = SQL.getInstance().getPagingSQL(sql1.toString(),
						config.getOffset(), config.getLimit());
			}
			conn = this.getConnection();

			statement = conn.prepareStatement(sql2);
			
			statement.setLong(1, getCustomerID());
			
			// The same date object is bound to the page query and to the count query, so both use
			// one cutoff.
			java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
			statement.setDate(2, date);
									
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				Software software = new Software();
				software.setId(resultSet.getLong("software_id_c"));
				software.setName(resultSet.getString("name_c"));
				software.setVersion(resultSet.getString("version_c"));
				software.setManufacturer(resultSet.getString("publisher_c"));
				
				CustomerSoftwareInfo info = new CustomerSoftwareInfo();
				info.setType(resultSet.getInt("type_c"));
				
				info.setLicenseCount(resultSet.getLong("license_count_c"));
				info.setPurchasDate(resultSet.getDate("purchased_date_c"));
				info.setExpiryDate(resultSet.getDate("expiry_date_c"));
					
				info.setCount(resultSet.getLong("deviceCount"));
										
				info.setSoftware(software);
				results.add(info);
			}
			statement.close();
			// The total wraps the grouped inner query, giving one row per expired software. It
			// needs the same two parameters in the same order.
			statement = conn.prepareStatement("select count(*) from ( " + sql + " ) t");
			
			statement.setLong(1, getCustomerID());
			statement.setDate(2,date);
			int totalRecords = getRecordCount(statement);
			
			return new BasePagingLoadResult<CustomerSoftwareInfo>(results, config == null ? 0 : config.getOffset(), totalRecords);

		} finally {
			DBUtils.close(conn, statement, resultSet);
		}
	}	
}
