/*
 * Reads and writes one customer's ticket categories and sub categories. The customer ID is fixed
 * when the DAO is built, and it is either added to every query or checked through ownCategory
 * before any sub category work. The three paging readers run a COUNT query and then a page query
 * on one connection, append the page to the caller's list and return the full count. Writes go
 * through update, which opens its own connection per statement and reports only whether an
 * exception occurred. Errors are logged and turned into 0, null or false rather than thrown.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketSubCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Ticket categories (fm_category, per customer) and their sub categories (fm_sub_category, per
 * category). Tickets keep the IDs of removed categories; they are read with outer joins.
 */
public class CategoryDao extends Dao4Customer {
	static Log _logger = LogFactory.getLog(CategoryDao.class);

	/**
	 * Every query of this instance is limited to this customer through getCustomerID.
	 */
	public CategoryDao(long customerID) {
		super(customerID);
	}

	/**
	 * Adds one page of the customer's categories to the list and returns the count of all of them.
	 */
	public int getCategories(SimplePagingConfig config, List<TicketCategory> categories, boolean toplevel) {
		int count = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement("SELECT COUNT(ID_C) AS CNT FROM fm_category WHERE CUSTOMER_ID_C=?");
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			if (rs.next())
				count = rs.getInt("CNT");
			// Closes only the count statement and its result; the connection stays open for the
			// page query and is closed in finally.
			DBUtils.close(null, ps, rs);
			ps = conn.prepareStatement(SQL.getInstance().getPagingSQL(
					"SELECT ID_C, CATEGORY_C, DESCRIPTION_C FROM fm_category WHERE CUSTOMER_ID_C=? ORDER BY CATEGORY_C",
					config.getOffset(), config.getLimit()));
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			// If an exception comes after some rows were read, the list keeps those rows and the
			// method still returns the count it already read.
			while (rs.next())
				categories.add(readCategory(rs, "ID_C", "CATEGORY_C", "DESCRIPTION_C"));
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		// The count is of all the customer's categories, not of the page: with 25 categories and a
		// page limit of 10, 25 is returned while at most 10 are added.
		return count;
	}

	/**
	 * Adds one page of the category's sub categories to the list and returns the count of all of
	 * them.
	 */
	public int getSubCategories(long categoryID, SimplePagingConfig config, List<TicketSubCategory> subCategories,
			boolean sharedSubCategoryOnly) {
		int count = 0;
		// A category of another customer, or a failed ownership check, gives 0 with the list
		// untouched and fm_sub_category never queried.
		if (!ownCategory(categoryID))
			return count;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement("SELECT COUNT(ID_C) AS CNT FROM fm_sub_category WHERE CATEGORY_ID_C=?");
			ps.setLong(1, categoryID);
			rs = ps.executeQuery();
			if (rs.next())
				count = rs.getInt("CNT");
			DBUtils.close(null, ps, rs);
			ps = conn.prepareStatement(SQL.getInstance().getPagingSQL(
					"SELECT ID_C, CATEGORY_ID_C, CATEGORY_C, DESCRIPTION_C FROM fm_sub_category WHERE CATEGORY_ID_C=? ORDER BY CATEGORY_C",
					config.getOffset(), config.getLimit()));
			ps.setLong(1, categoryID);
			rs = ps.executeQuery();
			while (rs.next())
				subCategories.add(readSubCategory(rs, "ID_C", "CATEGORY_ID_C", "CATEGORY_C", "DESCRIPTION_C"));
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return count;
	}

	/**
	 * Adds one page of the customer's (category, sub category) pairs to the list and returns the
	 * count of all of them.
	 */
	public int getAllSubCategories(SimplePagingConfig config, List<TicketCategorySet> sets) {
		int count = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// One FROM clause feeds both queries, so the count and the page use the same join and
		// customer filter; the inner join leaves out sub categories whose category row is gone.
		String from = " FROM fm_sub_category s INNER JOIN fm_category c ON c.ID_C=s.CATEGORY_ID_C WHERE c.CUSTOMER_ID_C=?";
		try {
			conn = getConnection();
			ps = conn.prepareStatement("SELECT COUNT(s.ID_C) AS CNT" + from);
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			if (rs.next())
				count = rs.getInt("CNT");
			DBUtils.close(null, ps, rs);
			// Both tables have ID_C, CATEGORY_C and DESCRIPTION_C, so each column gets an alias
			// that readCategory and readSubCategory can tell apart.
			ps = conn.prepareStatement(SQL.getInstance().getPagingSQL(
					"SELECT c.ID_C AS CID, c.CATEGORY_C AS CNAME, c.DESCRIPTION_C AS CDESC, s.ID_C AS SID, s.CATEGORY_C AS SNAME, s.DESCRIPTION_C AS SDESC"
							+ from + " ORDER BY c.CATEGORY_C, s.CATEGORY_C", config.getOffset(), config.getLimit()));
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			while (rs.next()) {
				TicketCategorySet set = new TicketCategorySet();
				set.setTicketCategory(readCategory(rs, "CID", "CNAME", "CDESC"));
				// CID doubles as the sub category's category ID, since the join makes
				// s.CATEGORY_ID_C equal to c.ID_C.
				set.setTicketSubCategory(readSubCategory(rs, "SID", "CID", "SNAME", "SDESC"));
				sets.add(set);
			}
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return count;
	}

	public TicketCategory addCategory(TicketCategory category) {
		// The ID is set on the caller's object before the insert, so after a failed insert the
		// object keeps the new ID although null is returned.
		category.setID(nextID());
		return update("INSERT INTO fm_category (CATEGORY_C, DESCRIPTION_C, ID_C, CUSTOMER_ID_C) VALUES(?,?,?,?)",
				category.getCategory(), category.getDescription(), category.getID(), getCustomerID()) ? category : null;
	}

	public TicketCategory editCategory(TicketCategory category) {
		// The customer condition stops an edit of another customer's category; update also reports
		// success when no row matches, so the category is returned then too.
		return update("UPDATE fm_category SET CATEGORY_C=?, DESCRIPTION_C=? WHERE ID_C=? AND CUSTOMER_ID_C=?",
				category.getCategory(), category.getDescription(), category.getID(), getCustomerID()) ? category : null;
	}

	/**
	 * Removes the categories with their sub categories.
	 */
	public boolean removeCategories(List<TicketCategory> categories) {
		boolean ok = true;
		// The sub category delete reaches only this customer's categories through its subquery. &&
		// skips the category delete when the first delete failed, and &= keeps going over the rest
		// of the list while remembering any failure.
		for (TicketCategory category : categories)
			ok &= update("DELETE FROM fm_sub_category WHERE CATEGORY_ID_C IN (SELECT ID_C FROM fm_category WHERE ID_C=? AND CUSTOMER_ID_C=?)",
					category.getID(), getCustomerID())
					&& update("DELETE FROM fm_category WHERE ID_C=? AND CUSTOMER_ID_C=?", category.getID(), getCustomerID());
		return ok;
	}

	public TicketSubCategory addSubCategory(TicketSubCategory subCategory) {
		// The target category must belong to this customer before a sub category is inserted under
		// it.
		if (!ownCategory(subCategory.getCategoryID()))
			return null;
		subCategory.setID(nextID());
		return update("INSERT INTO fm_sub_category (CATEGORY_C, DESCRIPTION_C, ID_C, CATEGORY_ID_C) VALUES(?,?,?,?)",
				subCategory.getCategory(), subCategory.getDescription(), subCategory.getID(), subCategory.getCategoryID()) ? subCategory : null;
	}

	public TicketSubCategory editSubCategory(TicketSubCategory subCategory) {
		if (!ownCategory(subCategory.getCategoryID()))
			return null;
		// Matching on both the ID and the category ID means an edit that names a different
		// category matches no row; the sub category is still returned.
		return update("UPDATE fm_sub_category SET CATEGORY_C=?, DESCRIPTION_C=? WHERE ID_C=? AND CATEGORY_ID_C=?",
				subCategory.getCategory(), subCategory.getDescription(), subCategory.getID(), subCategory.getCategoryID()) ? subCategory : null;
	}

	public boolean removeSubCategory(TicketSubCategory subCategory) {
		return ownCategory(subCategory.getCategoryID())
				&& update("DELETE FROM fm_sub_category WHERE ID_C=? AND CATEGORY_ID_C=?", subCategory.getID(), subCategory.getCategoryID());
	}

	/**
	 * Removes a category (with its sub categories) or a sub category.
	 */
	public boolean deleteCategory(TicketCategoryBase category) {
		// Anything that is not a TicketSubCategory is cast to TicketCategory and removed together
		// with its sub categories.
		if (category instanceof TicketSubCategory)
			return removeSubCategory((TicketSubCategory) category);
		List<TicketCategory> list = new ArrayList<TicketCategory>();
		list.add((TicketCategory) category);
		return removeCategories(list);
	}

	/**
	 * The tables keep no active state, so a deleted category cannot be brought back.
	 */
	public boolean activeCategory(TicketCategoryBase category) {
		// Always false, for every argument.
		return false;
	}

	/**
	 * True only when a row with this ID exists for this customer; any error gives false, which
	 * makes every caller refuse the operation.
	 */
	private boolean ownCategory(long categoryID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement("SELECT ID_C FROM fm_category WHERE ID_C=? AND CUSTOMER_ID_C=?");
			ps.setLong(1, categoryID);
			ps.setLong(2, getCustomerID());
			rs = ps.executeQuery();
			return rs.next();
		} catch (Exception e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}

	/**
	 * Binds the values in order to the placeholders with setObject. True means no exception was
	 * thrown, not that a row changed. Each call uses its own connection, so two calls do not form
	 * one transaction.
	 */
	private boolean update(String sql, Object... values) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
			return true;
		} catch (Exception e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Column names are passed in so the same reader serves both the plain and the aliased queries;
	 * the customer ID comes from this DAO, not from the row.
	 */
	private TicketCategory readCategory(ResultSet rs, String id, String name, String desc) throws SQLException {
		TicketCategory category = new TicketCategory();
		category.setID(rs.getLong(id));
		category.setCategory(rs.getString(name));
		category.setDescription(rs.getString(desc));
		category.setCustomerID(getCustomerID());
		return category;
	}

	private TicketSubCategory readSubCategory(ResultSet rs, String id, String categoryID, String name, String desc) throws SQLException {
		TicketSubCategory sub = new TicketSubCategory();
		sub.setID(rs.getLong(id));
		sub.setCategoryID(rs.getLong(categoryID));
		sub.setCategory(rs.getString(name));
		sub.setDescription(rs.getString(desc));
		return sub;
	}
}
