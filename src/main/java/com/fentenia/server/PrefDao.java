/*
 * Reads and writes per-customer data over JDBC: personal preferences per user, global preferences
 * per customer, the account owner and billing orders, and the customer's e-mail
 * whitelist/blacklist. Preferences are stored as XML strings that ObjectXMLConvertor turns into
 * objects and back, and rows that fail to decode are deleted or nulled so the next read starts
 * clean. Most queries are scoped by getCustomerID() from Dao4Customer. Each method that runs SQL
 * opens its own connection and closes it through DBUtils.close in a finally block. Most methods
 * log SQL errors and return null or false instead of throwing.
 */
package com.fentenia.server;

import com.common.client.data.ClientException;
import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.common.server.ServerUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.fentenia.data.AccountOrder;
import com.fentenia.data.AccountOwner;
import com.fentenia.data.Customer;
import com.fentenia.data.PortletConfig;
import com.fentenia.data.PrefAdmin;
import com.fentenia.data.PrefEndUser;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.PrefPersonal;
import com.fentenia.data.PrefTechnician;
import com.fentenia.data.SsoSetting;
import com.fentenia.data.User;
import com.fentenia.data.UserAdmission.WBData;
import com.vellelor.web.shared.HomeConfig;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * A customer-scoped DAO built from a user id. The customer id used in the WHERE clauses comes from
 * the Dao4Customer base through getCustomerID().
 */
public class PrefDao extends Dao4Customer {
	/** Logger for this class and subclasses. **/
	static Log _logger = LogFactory.getLog(PrefDao.class);

	/**
	 * Constructor.
	 * @param userID
	 */
	public PrefDao(long userID) {
		super(userID);
	}
	
	/**
	 * Loads the personal preference of the user. The user role decides the type of the returned object.
	 * @param userID
	 * @return null if not found or if the stored preference could not be decoded.
	 */
	public PrefPersonal getPrefPersonal(long userID) {
		// Joins fm_personal_pref with user_t so the user's role, read from the same row, picks the
		// subclass to build. At most one row is used, and no row yields null.
		PrefPersonal pref = null;
		String txtPref = null;
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select p.customer_id_c, p.user_id_c, p.pref_general_c, p.pref_appearance_c, p.pref_dashboard_c, p.pref_permission_c, ");
			sb.append("u.role_c ");
			sb.append("from fm_personal_pref p ");
			sb.append("inner join user_t u on (u.customer_id_c=p.customer_id_c and p.user_id_c=u.id_c) ");
			sb.append("where p.user_id_c=? and p.customer_id_c=?");
			st = conn.prepareStatement(sb.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			st.setLong(1, userID);
			st.setLong(2, this.getCustomerID());
			rs = st.executeQuery();
			if (rs.next()) {
				try {
					txtPref = rs.getString("pref_general_c");
					String txtPrefApp = rs.getString("pref_appearance_c");
					String txtPrefDash = rs.getString("pref_dashboard_c");
					String txtPrefPerm = rs.getString("pref_permission_c");
					
					// Role codes: 1 builds PrefAdmin, 2 PrefTechnician, 3 PrefEndUser, and any
					// other value a plain PrefPersonal. Only the technician type gets the
					// permission part filled below.
					switch (rs.getInt("role_c")) {
					case 1:
						// Admin
						pref = new PrefAdmin();
						break;
					case 3:
						// End User
						pref = new PrefEndUser();
						break;
					case 2:
						// Technician
						pref = new PrefTechnician();
						break;
					default:
						pref = new PrefPersonal();
						break;
					}
					
					new PrefPersonal();
					
					// Each XML column is decoded only when it is non-null, so a missing part
					// leaves that field as the new object holds it.
					if (txtPref != null) {
						pref.setPrefGeneral((PrefPersonal.PrefGeneral) ObjectXMLConvertor.getInstance().fromXML(txtPref));
					}
					if (txtPrefApp != null) {
						pref.setPrefAppearance((PrefPersonal.PrefAppearance) ObjectXMLConvertor.getInstance().fromXML(txtPrefApp));
					}
					if (txtPrefDash != null) {
						pref.setPrefDashboard((PrefPersonal.PrefDashboard) ObjectXMLConvertor.getInstance().fromXML(txtPrefDash));
					}
					// Permission XML is ignored for every role except technician, even when the
					// column holds a value.
					if (pref instanceof PrefTechnician && txtPrefPerm != null) {
						((PrefTechnician)pref).setPrefPermission((PrefTechnician.PrefPermission) ObjectXMLConvertor.getInstance().fromXML(txtPrefPerm));
					}
				} catch (Exception e) {
					// Any decode or cast failure lands here. The user's whole row is deleted and
					// null is returned, so the caller sees the same result as when no row exists.
					_logger.error("", e);

					// The preference XML cannot be converted into the objects.
					// Just delete it from the DB.
					st.close();
					// The query statement is closed first and st is reassigned to the delete.
					st = conn.prepareStatement("delete from fm_personal_pref where user_id_c=? and customer_id_c=?");
					// id = userid
					st.setLong(1, userID);
					st.setLong(2, this.getCustomerID());
					st.executeUpdate();
					DBUtils.close(null, st, null);
					
					pref = null;
				}

			}
		} catch (SQLException e) {
			// SQL errors are only logged, and the method then returns pref as it stands.
			_logger.error("", e);
		}finally {
			DBUtils.close(conn, st, rs);
		}

		return pref;
	}

	/**
	 * Writes the personal preference of the user; the type selects which part is updated.
	 * @param pref
	 * @return the preference passed in, null if any error happens.
	 */
	public PrefPersonal writePrefPersonal(long userID, int type, PrefPersonal pref) {
		// Tries an UPDATE first and falls back to an INSERT when no row matched, so the same call
		// both creates and changes a user's row. type picks the column: 0 general, 1 appearance, 2
		// dashboard, and any other value all three.
		PreparedStatement st = null;
		Connection conn = null;
		try {
			conn = this.getConnection();
			StringBuilder sb1 = new StringBuilder();
			sb1.append("UPDATE fm_personal_pref ");
			switch (type) {
			case 0:
				sb1.append("SET PREF_GENERAL_C=? ");
				break;
			case 1:
				sb1.append("SET PREF_APPEARANCE_C=? ");
				break;
			case 2:
				sb1.append("SET PREF_DASHBOARD_C=?");
				break;
			default:
				sb1.append("SET PREF_GENERAL_C=?, PREF_APPEARANCE_C=?, PREF_DASHBOARD_C=? ");
				break;
			}
			// The user and customer ids are longs appended into the WHERE text, so the only
			// placeholders are the one or three XML values set below.
			sb1.append("WHERE user_id_c=").append(userID);
			sb1.append(" AND CUSTOMER_ID_C=").append(this.getCustomerID());
			st = conn.prepareStatement(sb1.toString());

			// All parts are serialized whatever the type, because the INSERT fallback writes every
			// column.
			String xmlPrefGeneral = ObjectXMLConvertor.getInstance().toXML(pref.getPrefGeneral());
			String xmlPrefApp = ObjectXMLConvertor.getInstance().toXML(pref.getPrefAppearance());
			
			// Sorts the portlet configs by PortletConfig's natural order and refills the same
			// list, so the caller's pref object is changed in place as well as the stored XML. For
			// example, configs [c, a, b] end up as [a, b, c] in both.
			if (pref.getPrefDashboard() != null) {
				List<PortletConfig> confList = pref.getPrefDashboard().getPortletConfigs();
				if (confList != null && confList.size() > 0) {
					Object[] objs = confList.toArray();
					PortletConfig[] confs = new PortletConfig[objs.length]; 
					for (int i=0; i<confs.length; i++) {
						confs[i] = (PortletConfig)objs[i];
					}
					Arrays.sort(confs);
					pref.getPrefDashboard().getPortletConfigs().clear();
					
					for (PortletConfig p : confs) {
						pref.getPrefDashboard().getPortletConfigs().add(p);
					}
				}
			}
			String xmlPrefDash = ObjectXMLConvertor.getInstance().toXML(pref.getPrefDashboard());

			// Parameter positions follow the SET clause built above: one value for types 0-2, and
			// three in column order for any other type.
			switch (type) {
				case 0:
					st.setString(1, xmlPrefGeneral);
					break;
				case 1:
					st.setString(1, xmlPrefApp);
					break;
				case 2:
					st.setString(1, xmlPrefDash);
					break;
				default:
					st.setString(1, xmlPrefGeneral);
					st.setString(2, xmlPrefApp);
					st.setString(3, xmlPrefDash);
					break;
			}
			

			int recordsUpdated = st.executeUpdate();
			st.close();
			
			// If we have not succeed in updating the preference (which means the 
			// preference is still not in the database yet), we have to insert the 
			// data into the fm_personal_pref table.
			if (recordsUpdated == 0) {
				StringBuilder sb2 = new StringBuilder();
				// The insert fills all three preference columns from pref regardless of type, and
				// leaves pref_permission_c unset.
				sb2.append("INSERT INTO fm_personal_pref (CUSTOMER_ID_C, user_id_c, PREF_GENERAL_C, PREF_APPEARANCE_C, PREF_DASHBOARD_C)");
				sb2.append(" VALUES(?,?,?,?,?)");
				st = conn.prepareStatement(sb2.toString());
				st.setLong(1, this.getCustomerID());
				st.setLong(2, userID);
				st.setString(3, xmlPrefGeneral);
				st.setString(4, xmlPrefApp);
				st.setString(5, xmlPrefDash);
				
				st.executeUpdate();				
			}
		} catch (SQLException e) {
			// Returns null on any SQL error, including one from the insert. A non-null result
			// means the update or insert ran.
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(conn, st, null);
		}
		
		return pref;
	}
	
	/**
	 * Get the customer-level (global) preferences.
	 * @return
	 */
	public PrefGlobal getPrefCustomer() {
		// Each fm_global_pref row holds one part of PrefGlobal, keyed by TYPE_C: 0 general, 1
		// permission, 2 customer settings, 3 SSO setting, 4 home config. Rows with other types are
		// skipped. The object is created before the loop, so a customer with no rows still gets a
		// non-null PrefGlobal.
		PrefGlobal pref = null;
		String xmlPref = null;

		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT CUSTOMER_ID_C, TYPE_C, VALUE_C FROM fm_global_pref WHERE CUSTOMER_ID_C=").append(this.getCustomerID());
			
			st = conn.prepareStatement(sb.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			rs = st.executeQuery();
			pref = new PrefGlobal();
			while (rs.next()) {
				try {
					int type = rs.getInt("TYPE_C");
					xmlPref = rs.getString("VALUE_C");
					
					switch (type) {
						case 0:
							if (xmlPref != null) {
								pref
									.setPrefGeneral((PrefGlobal.PrefGeneral) ObjectXMLConvertor
											.getInstance().fromXML(xmlPref));
							}
							break;
						case 1:
							pref
									.setPrefPermission((PrefGlobal.PrefPermission) ObjectXMLConvertor
											.getInstance().fromXML(xmlPref));
							break;
						case 2:
							pref
									.setPrefCustomerSettings((PrefGlobal.PrefCustomerSettings) ObjectXMLConvertor
											.getInstance().fromXML(xmlPref));
							break;
						case 3:
							pref.setSsoSetting((SsoSetting) ObjectXMLConvertor
									.getInstance().fromXML(xmlPref));
							break;
						case 4:
							pref.setHomeConfig((HomeConfig) ObjectXMLConvertor
									.getInstance().fromXML(xmlPref));
							break;
					}
				} catch (Exception e) {
					// A row that fails to decode triggers a delete of every fm_global_pref row of
					// the customer, not just the failing type. The loop then keeps reading the
					// already open result set, and parts set earlier stay in pref.
					_logger.error("", e);

					// The preference XML cannot be converted into the objects.
					// Just delete it from the DB.
					PreparedStatement del = conn.prepareStatement("delete from fm_global_pref where customer_id_c=?");
					// The delete uses its own statement, so st and its open result set stay usable
					// for the loop.
					try {
						del.setLong(1, this.getCustomerID());
						del.executeUpdate();
					} finally {
						DBUtils.close(null, del, null);
					}
				}
				
			}
			// When no SSO row was decoded, a new setting with a fresh secret is created and
			// stored, so a customer's first read also writes. The setting can still be null
			// afterwards if that creation returns null.
			if (pref.getSsoSetting() == null) {
				pref.setSsoSetting(createSsoSetting());
			}
		} catch (SQLException e) {
			_logger.error("", e);
			return null;
		}finally {
			DBUtils.close(conn, st, rs);
		}

		return pref;
	}
	
	/**
	 * Creates and stores an SSO setting with a new shared secret.
	 * @return the stored setting, null if the customer is not found.
	 */
	private SsoSetting createSsoSetting() {
		// The customer lookup gates creation: for an unknown customer nothing is stored and null
		// is returned.
		SsoSetting setting = new SsoSetting();
		Customer cus = DaoManager.getInstance().getCustomerDao().getCustomer(this.getCustomerID());
		if (cus != null) {
			// 32 bytes from SecureRandom are hashed by DigestUtils.shaHex (SHA-1), giving a
			// 40-character hex string that becomes the shared secret.
			byte[] seed = new byte[32];
			new SecureRandom().nextBytes(seed);
			String key = DigestUtils.shaHex(seed);
			setting.setSharedSecret(key);
			PrefGlobal global = new PrefGlobal();
			global.setSsoSetting(setting);
			// Stored through writePrefCustomer with type 3 on a separate connection. A null return
			// there, meaning an SQL error, makes this method return null too.
			global = this.writePrefCustomer(3, global);
			return global == null ? null : global.getSsoSetting();
		}
		return null;
	}

	/**
	 * Persist the preference object into the database.
	 * @param t
	 * @param pref
	 * @return the configuration object passed in for convenience of chain call.
	 */
	public PrefGlobal writePrefCustomer(int t, PrefGlobal pref) {
		// Replaces a single part of the customer's global preferences. The row for this customer
		// and t is deleted, then a new row is inserted with the XML of the part t selects, using
		// the same 0-4 codes as getPrefCustomer. Other parts of pref are ignored.
		PreparedStatement st = null;
		Connection conn = null;
		String xml = null;
		int type = t;
		
		try {
			conn = this.getConnection();
			StringBuilder sb1 = new StringBuilder();
			// The delete runs before serialization. For a t outside 0-4, where xml stays null, the
			// row is removed and nothing is inserted.
			sb1.append("DELETE FROM fm_global_pref WHERE CUSTOMER_ID_C=? AND TYPE_C=?");
			st = conn.prepareStatement(sb1.toString());
			st.setLong(1, this.getCustomerID());
			st.setInt(2, type);
			st.executeUpdate();
			st.close();

			switch (type) {
				case 0:
					xml = ObjectXMLConvertor.getInstance().toXML(pref.getPrefGeneral());
					break;
				case 1:
					xml = ObjectXMLConvertor.getInstance().toXML(pref.getPrefPermission());
					break;
				case 2:
					xml = ObjectXMLConvertor.getInstance().toXML(pref.getPrefCustomerSettings());
					break;
				case 3:
					xml = ObjectXMLConvertor.getInstance().toXML(pref.getSsoSetting());
					break;
				case 4:
					xml = ObjectXMLConvertor.getInstance().toXML(pref.getHomeConfig());
					break;
			}
			if (xml != null) {
				StringBuilder sb2 = new StringBuilder();
				sb2.append("INSERT INTO fm_global_pref (CUSTOMER_ID_C, TYPE_C, VALUE_C)");
				sb2.append(" VALUES(?,?,?)");
				st = conn.prepareStatement(sb2.toString());
				st.setLong(1, this.getCustomerID());
				st.setInt(2, type);
				st.setString(3, xml);

				st.executeUpdate();
				
				// TicketWorker is told about the customer only after a row has been inserted.
				TicketWorker.getInstance().update(this.getCustomerID());
			}			
		} catch (SQLException e) {
			_logger.error("", e);
			// Null on SQL error; createSsoSetting treats that as failure.
			return null;
		} finally {
			DBUtils.close(conn, st, null);
		}
		
		return pref;
	}
	
	/**
	 * Get the user-level preference. The customer id was set in constructor. 
	 * @param user
	 * @return null if not found. Otherwise, the value. 
	 */
	public PrefTechnician.PrefPermission getPrefPermission(User user) {
		// Reads only the pref_permission_c column, without the role join used by getPrefPersonal.
		// A null user, a missing row, or a null or blank column all return null.
		if (user == null) {
			return null;
		}

		PrefTechnician.PrefPermission perm = null;
		
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select pref_permission_c from fm_personal_pref where customer_id_c=? and user_id_c=?");
			st = conn.prepareStatement(sb.toString());
			st.setLong(1, this.getCustomerID());
			st.setLong(2, user.getId());
			
			rs = st.executeQuery();
			if (rs.next()) {
				String config = rs.getString("pref_permission_c");
				if (config != null && config.trim().length() > 0) {
					try {
						perm = (PrefTechnician.PrefPermission)ObjectXMLConvertor.getInstance().fromXML(config);
					} catch (Exception e) {
						_logger.error("Couldn't decode XML to PrefTechnician.PrefPermission object.");
						sb = new StringBuilder();
						sb.append("update fm_personal_pref set pref_permission_c=null where customer_id_c=? and user_id_c=?");
						st.close();
						st = conn.prepareStatement(sb.toString());
						st.setLong(1, this.getCustomerID());
						st.setLong(2, user.getId());
						st.executeUpdate();
					}
				}
			}
			
		} catch (SQLException e) {
			_logger.error("sql error", e);
		}finally {
			DBUtils.close(conn, st, rs);
		}

		return perm;
	}
	
	/**
	 * Save the permission (the default value) into database.
	 * @param user
	 * @param perm
	 * @return
	 */
	public boolean writePrefPermission(User user, PrefTechnician.PrefPermission perm) {
		// Upsert on the customer and user pair. An existing row gets only pref_permission_c
		// replaced; otherwise a row is inserted with just the ids and the permission XML, so its
		// other preference columns start unset. Returns false only on an SQL error.
		boolean success = true;
		
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select  * from fm_personal_pref where customer_id_c=? and user_id_c=?");
			st = conn.prepareStatement(sb.toString());
			st.setLong(1, this.getCustomerID());
			st.setLong(2, user.getId());
			
			rs = st.executeQuery();
			if (rs.next()) {
				sb = new StringBuilder();
				sb.append("update fm_personal_pref set pref_permission_c=? where customer_id_c=? and user_id_c=?");
				st.close();
				st = conn.prepareStatement(sb.toString());
				st.setString(1, ObjectXMLConvertor.getInstance().toXML(perm));
				st.setLong(2, this.getCustomerID());
				st.setLong(3, user.getId());

				st.executeUpdate();
			} else {
				sb = new StringBuilder();
				sb.append("insert into fm_personal_pref (customer_id_c, user_id_c, pref_permission_c) values(?,?,?)");
				st.close();
				st = conn.prepareStatement(sb.toString());
				st.setLong(1, this.getCustomerID());
				st.setLong(2, user.getId());
				st.setString(3, ObjectXMLConvertor.getInstance().toXML(perm));
				st.executeUpdate();
			}
			
		} catch (SQLException e) {
			_logger.error("sql error", e);
			success = false;
		} finally {
			DBUtils.close(conn, st, rs);
		}

		return success;
	}

	//----------- Account section -----------------------------------------------------------------------
	
	/**
	 * @param owner
	 * @return
	 */
	public AccountOwner saveAccountOwner(AccountOwner owner) {
		// Keeps one fm_customer_account row per customer: a select decides between updating all
		// seven owner fields and inserting a row with them. Returns the same owner object, or null
		// on SQL error.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select * from fm_customer_account where customer_id_c=?");
			st = conn.prepareStatement(sb.toString());
			st.setLong(1, this.getCustomerID());
			
			rs = st.executeQuery();
			if (rs.next()) {
				sb = new StringBuilder();
				sb.append("update fm_customer_account set email_c=?, phone_c=?, country_c=?, vat_c=?, address_c=?, company_name_c=?, company_url_c=? where customer_id_c=?");
				st.close();
				st = conn.prepareStatement(sb.toString());
				st.setString(1, owner.getEmail());
				st.setString(2, owner.getPhone());
				st.setString(3, owner.getCountry());
				st.setString(4, owner.getVat());
				st.setString(5, owner.getAddress());
				st.setString(6, owner.getCompanyName());
				st.setString(7, owner.getCompanyUrl());

				// The customer id is the eighth parameter here because it sits in the WHERE clause
				// after the seven SET values; in the insert below it is the first.
				st.setLong(8, this.getCustomerID());

				st.executeUpdate();
			} else {
				sb = new StringBuilder();
				sb.append("insert into fm_customer_account (customer_id_c, email_c, phone_c, country_c, vat_c, address_c, company_name_c, company_url_c) values(?,?,?,?,?,?,?,?)");
				st.close();
				st = conn.prepareStatement(sb.toString());
				st.setLong(1, this.getCustomerID());
				st.setString(2, owner.getEmail());
				st.setString(3, owner.getPhone());
				st.setString(4, owner.getCountry());
				st.setString(5, owner.getVat());
				st.setString(6, owner.getAddress());
				st.setString(7, owner.getCompanyName());
				st.setString(8, owner.getCompanyUrl());

				st.executeUpdate();
			}
			
		} catch (SQLException e) {
			_logger.error("sql error", e);
			return null;
		} finally {
			DBUtils.close(conn, st, rs);
		}
		
		return owner;
	}
	
	/**
	 * @return
	 */
	public AccountOwner getAccountOwner() {
		// Returns null both when the customer has no account row and when a query fails, so
		// callers get the same result for either case.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select email_c, phone_c, country_c, vat_c, address_c, company_name_c, company_url_c from fm_customer_account where customer_id_c=?");
			st = conn.prepareStatement(sb.toString());
			st.setLong(1, this.getCustomerID());
			
			rs = st.executeQuery();
			if (rs.next()) {
				AccountOwner owner = new AccountOwner();
				owner.setEmail(rs.getString("email_c"));
				owner.setPhone(rs.getString("phone_c"));
				owner.setCountry(rs.getString("country_c"));
				owner.setAddress(rs.getString("address_c"));
				owner.setVat(rs.getString("vat_c"));
				owner.setCompanyName(rs.getString("company_name_c"));
				owner.setCompanyUrl(rs.getString("company_url_c"));
				// Returning inside try still runs the finally block, so the connection is closed
				// before the caller gets the owner.
				return owner;
			}
			
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, st, rs);
		}

		return null;
	}
	
	/**
	 * Save the purchase record.
	 * @param order
	 */
	public void saveOrder(AccountOrder order) {
		// Appends one fm_billing row. The customer id comes from the order itself, not from this
		// DAO, and SQL errors are logged without being reported to the caller.
		Connection conn = null;
		PreparedStatement st = null;

		try {
			conn = this.getConnection();
			st = conn.prepareStatement("insert into fm_billing(customer_id_c, order_id_c, invoice_url_c, subscription_id_c, subscription_url_c, edition_c, agents_c, date_c) values(?,?,?,?,?,?,?,?)");
			st.setLong(1, order.getCustomerId());
			st.setString(2, order.getOrderID());
			st.setString(3, order.getInvoiceUrl());
			st.setString(4, order.getSubscriptionID());
			st.setString(5, order.getSubscriptionURL());
			st.setString(6, order.getEdition());
			st.setInt(7, order.getAgents());
			// The order date is converted to a Timestamp, so order.getDate() must be non-null.
			st.setTimestamp(8, new Timestamp(order.getDate().getTime()));
			
			st.executeUpdate();
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, st, null);
		}
	}
	
	/**
	 * Get all the orders the customer had placed.
	 * @param config
	 * @return
	 */
	public BasePagingLoadResult<AccountOrder> getAccountOrders(BasePagingLoadConfig config) {
		// Runs two queries over the same base SQL. SQL.count wraps it to get the total row count,
		// then getPagingSQL limits it to config's offset and limit, and both bind the customer id
		// as parameter 1. For example, offset 20 and limit 10 with 45 orders returns the 21st to
		// 30th newest orders and a total of 45.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select * from fm_billing where customer_id_c=? order by date_c desc");
			st = conn.prepareStatement(SQL.getInstance().count(sb.toString()));
			st.setLong(1, this.getCustomerID());
			int count = this.getRecordCount(st);
			// The count statement is closed before st is reused for the page query.
			st.close();

			st = conn.prepareStatement(SQL.getInstance().getPagingSQL(sb.toString(), config.getOffset(), config.getLimit()));
			st.setLong(1, this.getCustomerID());
			rs = st.executeQuery();
			List<AccountOrder> list = new ArrayList<AccountOrder>();
			while (rs.next()) {
				AccountOrder order = new AccountOrder();
				order.setOrderID(rs.getString("order_id_c"));
				order.setInvoiceUrl(rs.getString("invoice_url_c"));
				order.setSubscriptionID(rs.getString("subscription_id_c"));
				order.setSubscriptionUrl(rs.getString("subscription_url_c"));
				order.setEdition(rs.getString("edition_c"));
				order.setAgents(rs.getInt("agents_c"));
				order.setDate(rs.getTimestamp("date_c"));
				order.setCustomerId(this.getCustomerID());
				list.add(order);
			}

			// The result carries the requested offset and the full count, not the page size.
			return new BasePagingLoadResult<AccountOrder>(list, config.getOffset(), count);
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, st, rs);
		}

		return null;
	}
	
	/**
	 * Returns the max staff count of the customer who is currently logged in.
	 * @return the customer's own limit if set, otherwise the agents of the last order.
	 */
	public int getMaxStaffCount() {
		// Resolution order: a positive limit stored on the customer wins, then the agent count of
		// the newest order, then 1. For example, a customer limit of 0 with a latest order for 5
		// agents yields 5.
		long customerID = this.getCustomerID();
		Customer cus = DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
		if (cus.getMaxStaffCount() > 0) {
			return cus.getMaxStaffCount();
		}
		AccountOrder order = this.getLastAccountOrder();
		if (order == null) {
			// No order yet: a single staff member
			return 1;
		}
		return order.getAgents();
	}
	
	/**
	 * Return the most recent order of the customer.
	 * @return
	 */
	public AccountOrder getLastAccountOrder() {
		// Uses the same base query as getAccountOrders, paged to offset 0 and limit 1. With date_c
		// descending, the single row is the newest order. Returns null when there is none or on
		// error.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select * from fm_billing where customer_id_c=? order by date_c desc");
			st = conn.prepareStatement(SQL.getInstance().getPagingSQL(sb.toString(), 0, 1));
			st.setLong(1, this.getCustomerID());
			rs = st.executeQuery();
			if (rs.next()) {
				AccountOrder order = new AccountOrder();
				order.setOrderID(rs.getString("order_id_c"));
				order.setInvoiceUrl(rs.getString("invoice_url_c"));
				order.setSubscriptionID(rs.getString("subscription_id_c"));
				order.setSubscriptionUrl(rs.getString("subscription_url_c"));
				order.setEdition(rs.getString("edition_c"));
				order.setAgents(rs.getInt("agents_c"));
				order.setDate(rs.getTimestamp("date_c"));
				order.setCustomerId(this.getCustomerID());
				return order;
			}

		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, st, rs);
		}
		return null;
	}
	
	/**
	 * Update the edition of the customer.
	 */
	public void updateEdition(short edition, Date dueDate) {
		// Writes the edition and service end date directly into customer_t for this customer.
		// dueDate must be non-null for the Timestamp conversion, and errors are only logged.
		Connection conn = null;
		PreparedStatement st = null;

		try {
			conn = this.getConnection();
			st = conn.prepareStatement("update customer_t set edition_c=?, service_end_c=? where customer_id_c=?");
			st.setShort(1, edition);
			st.setTimestamp(2, new Timestamp(dueDate.getTime()));
			st.setLong(3, this.getCustomerID());
			st.executeUpdate();
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, st, null);
		}
	}
	
	//-------------- Security section --------------------------------------------

	/**
	 * Adds an item to the whitelist/blacklist of the customer.
	 * @param data
	 * @return
	 * @throws Exception if the item already exists
	 */
	public WBData addWBItem(WBData data) throws Exception {
		// Item values are unique per customer across both list types. Any existing row with the
		// same item_c makes this throw ClientException with an Already_exists message, whatever
		// that row's type. Otherwise the item gets an id from nextID(), stored back into data
		// before the insert so the returned object carries it.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select * from fm_customer_wblist where item_c=? and customer_id_c=?");
			st = conn.prepareStatement(sb.toString());
			st.setString(1, data.getValue());
			st.setLong(2, this.getCustomerID());
			
			rs = st.executeQuery();
			if (rs.next()) {
				int dbtype = rs.getInt("type_c");
				if (dbtype == data.getType()) {
					throw new ClientException(ServerUtils.createErrorMessage("item", data.getValue(), "Already_exists"));
				} else if (dbtype == 1) {
					throw new ClientException(ServerUtils.createErrorMessage("item", data.getValue(), "Already_exists"));
				} else if (dbtype == 0) {
					throw new ClientException(ServerUtils.createErrorMessage("item", data.getValue(), "Already_exists"));
				} else {
					throw new ClientException(ServerUtils.createErrorMessage("item", data.getValue(), "Already_exists"));
				}
			} else {
				sb = new StringBuilder();
				data.setId(nextID());
				sb.append("insert into fm_customer_wblist (id_c, customer_id_c, item_c, type_c) values(?,?,?,?)");
				st.close();
				st = conn.prepareStatement(sb.toString());
				st.setLong(1, data.getId());
				st.setLong(2, this.getCustomerID());
				st.setString(3, data.getValue());
				st.setInt(4, data.getType());

				st.executeUpdate();
			}
		} catch (SQLException e) {
			_logger.error("sql error", e);
			return null;
		} finally {
			DBUtils.close(conn, st, rs);
		}

		return data;
	}
	
	/**
	 * Changes the value of an existing whitelist/blacklist item.
	 * @param data
	 * @return
	 * @throws Exception if another item already has the value
	 */
	public WBData modifyWBItem(WBData data) throws Exception {
		// Looks for another row of the customer with the new value, excluding the item itself
		// through id_c<>?, so saving an item unchanged is not a duplicate. Only item_c is updated,
		// and the stored type is left as it is.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select * from fm_customer_wblist where customer_id_c=? and item_c=? and id_c<>?");
			st = conn.prepareStatement(sb.toString());
			st.setLong(1, this.getCustomerID());
			st.setString(2, data.getValue());
			st.setLong(3, data.getId());
			
			rs = st.executeQuery();
			if (rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage("item", data.getValue(), "Already_exists"));
			} else {
				sb = new StringBuilder();
				sb.append("update fm_customer_wblist set item_c=? where id_c=? and customer_id_c=?");
				st.close();
				st = conn.prepareStatement(sb.toString());
				st.setString(1, data.getValue());
				st.setLong(2, data.getId());
				st.setLong(3, this.getCustomerID());

				st.executeUpdate();
			}
		} catch (SQLException e) {
			_logger.error("sql error", e);
			return null;
		} finally {
			DBUtils.close(conn, st, rs);
		}

		return data;
	}
	
	/**
	 * Returns the whitelist/blacklist items of the customer.
	 * @param type the item type, or -1 for all items
	 * @return null on a database error
	 */
	public ArrayList<WBData> getWBList(int type) {
		// A type of -1 means all items; any other value adds a type_c filter and a second bound
		// parameter. There is no ORDER BY, so rows come back in the database's order, and an empty
		// list means no items.
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		
		ArrayList<WBData> list = new ArrayList<WBData>();
		
		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select id_c, item_c, type_c from fm_customer_wblist where customer_id_c=?");
			if (type != -1) {
				sb.append(" and type_c=?");
			}
			st = conn.prepareStatement(sb.toString());
			st.setLong(1, this.getCustomerID());
			// This must test the same condition as the SQL built above, so the second placeholder
			// is bound exactly when it exists.
			if (type != -1) {
				st.setInt(2, type);
			}
			rs = st.executeQuery();
			while (rs.next()) {
				WBData data = new WBData();
				data.setId(rs.getLong("id_c"));
				data.setType(rs.getInt("type_c"));
				data.setValue(rs.getString("item_c"));
				list.add(data);
			}
			
		} catch (SQLException e) {
			_logger.error("sql error", e);
			return null;
		} finally {
			DBUtils.close(conn, st, rs);
		}
		
		return list;
	}
	
	/**
	 * Deletes a whitelist/blacklist item.
	 * @param data
	 * @return
	 */
	public boolean deleteWBItem(WBData data) {
		// Deletes by id within this customer, so another customer's id matches nothing. Returns
		// true even when no row was deleted, and false only on SQL error.
		Connection conn = null;
		PreparedStatement st = null;

		try {
			conn = this.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("delete from fm_customer_wblist where id_c=? and customer_id_c=?");
			st = conn.prepareStatement(sb.toString());
			st.setLong(1, data.getId());
			st.setLong(2, this.getCustomerID());

			st.executeUpdate();
		} catch (SQLException e) {
			_logger.error("sql error", e);
			return false;
		} finally {
			DBUtils.close(conn, st, null);
		}
		
		return true;
	}

	/**
	 * Check if an e-mail is allowed by looking into the white-list and/or black-list.
	 * @param email
	 * @return true if the email is in the whitelist or not in the blacklist.
	 */
	public boolean emailAllowed(String email) {
		boolean same = false;
		List<WBData> list = this.getWBList(-1);
		// A null list from a database error is iterated as empty and, below, treated as no list,
		// so the e-mail is allowed.
		for (WBData wb : list == null ? new ArrayList<WBData>() : list) {
			if (wb.getValue() != null && wb.getValue().equalsIgnoreCase(email)) {
				same = true;
				break;
			}
			
			String domain = null;
			String subdomain = null;
			
			// Splitting on @ must give exactly two parts; otherwise only the whole-address
			// comparison above can match this item.
			String[] temp = email.split("@");
			if (temp.length != 2) {
				// Invalid e-mail address! Should not happen.
				continue;
			}
			domain = temp[1];
			
			if (domain.equalsIgnoreCase(wb.getValue())) {
				same = true;
				break;
			}
			
			subdomain = "mail."+domain;
			if (subdomain.equalsIgnoreCase(wb.getValue())) {
				same = true;
				break;
			}
		}
		
		// Type 0 is whitelist and 1 blacklist, the codes changeWBList writes to every item at
		// once, so the first item's type stands for the whole list. For example, with a blacklist
		// holding spam.example, an address at spam.example matches and is refused, while any other
		// address is allowed.
		if (list == null || list.size() == 0) {
			// No list setting, so email is allowed.
			return true;
		} else {
			// The type of the 1st item decides whether the list is a whitelist or a blacklist.
			if (same) {
				// Listed e-mails are allowed only by a whitelist
				return list.get(0).getType() == 0;
			}
			// Unlisted e-mails are allowed only by a blacklist
			return list.get(0).getType() == 1;
		}
	}
	
	/**
	 * Change the type of all items to 'whitelist' or 'blacklist'
	 * @param isWhitelist
	 * @return
	 */
	public boolean changeWBList(boolean isWhitelist) {
		// Sets every item of the customer to one type in a single update: true writes 0
		// (whitelist) and false writes 1 (blacklist). Any exception, not only SQL ones, is logged
		// and returns false.
		Connection conn = null;
		PreparedStatement st = null;
		
		try {
			conn = this.getConnection();
			
			st = conn.prepareStatement("update fm_customer_wblist set type_c=? where customer_id_c=?");
			st.setInt(1, isWhitelist ? 0 : 1);
			st.setLong(2, this.getCustomerID());
			
			st.executeUpdate();
		} catch (Exception e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, st, null);
		}
		
		return true;
	}
}
