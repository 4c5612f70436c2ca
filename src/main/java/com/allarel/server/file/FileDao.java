/*
 * Stores a customer's software packages, remote scripts and script files, each row holding the
 * object's XML in data_c beside its name and keys. Every statement binds this customer's ID, so
 * rows of other customers are neither read nor changed. Package writes share update, deletes share
 * delete, and the three listings share page, which reads one page of XML and counts all rows.
 */
package com.allarel.server.file;

import com.allarel.server.ServerConfig;
import com.allarel.task.FileInfo;
import com.allarel.task.RemoteScript;
import com.allarel.task.SoftwarePackage;
import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.server.ObjectXMLConvertor;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The uploaded files of a customer: software packages (kept whole as XML), custom scripts and the
 * script files, whose contents lie under the customer's directory.
 */
public class FileDao extends Dao4Customer {
	public FileDao(long customerID) {
		super(customerID);
	}

	/**
	 * True when the row went in.
	 */
	public boolean addSoftwarePackage(SoftwarePackage pack) throws SQLException {
		return update("INSERT INTO software_package_t(name_c, creator_c, data_c, package_id_c, customer_id_c) VALUES(?,?,?,?,?)", pack) > 0;
	}

	/**
	 * False when no package of this ID belongs to the customer.
	 */
	public boolean modifySoftwarePackage(SoftwarePackage pack) throws SQLException {
		return update("UPDATE software_package_t SET name_c=?, creator_c=?, data_c=? WHERE package_id_c=? AND customer_id_c=?", pack) > 0;
	}

	/**
	 * The INSERT and the UPDATE order their columns so that both fit the same five bindings: name,
	 * creator, XML, package ID, customer ID.
	 */
	private int update(String sql, SoftwarePackage pack) throws SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, pack.getName());
			ps.setString(2, pack.getCreator());
			ps.setString(3, ObjectXMLConvertor.getInstance().toXML(pack));
			ps.setLong(4, pack.getId());
			ps.setLong(5, getCustomerID());
			return ps.executeUpdate();
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	public PagingLoadResult<SoftwarePackage> getSoftwarePackages(PagingLoadConfig config) throws SQLException {
		List<SoftwarePackage> list = new ArrayList<SoftwarePackage>();
		int total = page("SELECT data_c FROM software_package_t WHERE customer_id_c=? ORDER BY name_c", config, list);
		return new BasePagingLoadResult<SoftwarePackage>(list, config == null ? 0 : config.getOffset(), total);
	}

	/**
	 * Removes the packages and their files ("<customer>/packages/<id>/" under the customers
	 * directory).
	 */
	public boolean removeSoftwarePackage(List<Long> ids) throws SQLException, IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement("DELETE FROM software_package_t WHERE package_id_c=? AND customer_id_c=?");
			// Each ID's row is deleted and then its directory, one ID at a time; an IOException
			// ends the loop with the earlier IDs already gone. The directory is removed whether or
			// not a row matched.
			for (Long id : ids) {
				ps.setLong(1, id);
				ps.setLong(2, getCustomerID());
				ps.executeUpdate();
				FileUtils.deleteDirectory(new File(ServerConfig.getInstance().getCustomersDir() + getCustomerID() + "/packages/" + id));
			}
			return true;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	public PagingLoadResult<RemoteScript> getRemoteScripts(PagingLoadConfig config) throws SQLException {
		List<RemoteScript> list = new ArrayList<RemoteScript>();
		int total = page("SELECT data_c FROM remote_script_t WHERE customer_id_c=? ORDER BY name_c", config, list);
		return new BasePagingLoadResult<RemoteScript>(list, config == null ? 0 : config.getOffset(), total);
	}

	public PagingLoadResult<FileInfo> getScriptFiles(PagingLoadConfig config) throws SQLException {
		List<FileInfo> list = new ArrayList<FileInfo>();
		int total = page("SELECT data_c FROM file_t WHERE customer_id_c=? ORDER BY name_c", config, list);
		return new BasePagingLoadResult<FileInfo>(list, config == null ? 0 : config.getOffset(), total);
	}

	/**
	 * Removes the script whose file this is.
	 */
	public void removeScript(FileInfo file) throws SQLException {
		// Rows are matched on file_id_c, so every script of this customer that uses the file is
		// removed.
		delete("DELETE FROM remote_script_t WHERE file_id_c=? AND customer_id_c=?", file.getId());
	}

	public void removeFile(FileInfo file) throws SQLException {
		delete("DELETE FROM file_t WHERE file_id_c=? AND customer_id_c=?", file.getId());
	}

	/**
	 * Every sql passed here must take the row ID first and the customer ID second.
	 */
	private void delete(String sql, long id) throws SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement(sql);
			ps.setLong(1, id);
			ps.setLong(2, getCustomerID());
			ps.executeUpdate();
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Reads a page of beans stored as XML in the first column; returns the count of all rows.
	 */
	@SuppressWarnings("unchecked")
	private <T> int page(String sql, PagingLoadConfig config, List<T> list) throws SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// A null config reads all rows; otherwise SQL builds the paged form, e.g. offset 20
			// and limit 10 over 25 rows puts 5 beans in the list while the count below still
			// returns 25.
			ps = conn.prepareStatement(config == null ? sql : SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit()));
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			while (rs.next()) {
				// The cast to T is erased at run time, so XML of another class fails only where
				// the caller uses the element.
				list.add((T) ObjectXMLConvertor.getInstance().fromXML(rs.getString(1)));
			}
			rs.close();
			ps.close();
			// The unpaged sql becomes a subquery, so the count needs only the customer ID bound
			// again.
			ps = conn.prepareStatement("SELECT count(*) FROM (" + sql + ") t");
			ps.setLong(1, getCustomerID());
			return getRecordCount(ps);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}
}
