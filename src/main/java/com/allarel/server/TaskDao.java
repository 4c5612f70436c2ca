/*
 * Stores a customer's deployments in deployment_t, each as its whole XML form beside name, type,
 * owner, modification time and status columns, and tracks each task's run on each agent in
 * task_agent_t. Every query is bound to the customer ID given at construction. Reads turn the XML
 * back into Deployment objects through readDeployments, and paged reads run a second count query
 * for the total. Deleting removes the task rows before the deployment rows.
 */
package com.allarel.server;

import com.allarel.task.AgentsTarget;
import com.allarel.task.Deployment;
import com.allarel.task.Task;
import com.allarel.task.Task4Agent;
import com.allarel.task.TaskTarget;
import com.allarel.web.common.AgentInfo;
import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.server.ObjectXMLConvertor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Deployments of a customer. A deployment is kept whole as XML beside its searchable columns;
 * adding one queues each of its tasks for each target agent in task_agent_t (status 0, queued).
 */
public class TaskDao extends Dao4Customer {
	static Log _logger = LogFactory.getLog(TaskDao.class);

	/**
	 * Status written into every new task_agent_t row.
	 */
	public static final int QUEUED = 0;

	public TaskDao(long customerID) {
		super(customerID);
	}

	public void addDeploy(Deployment deploy) throws SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// Both inserts run in one transaction, so a deployment is not stored without its task
			// rows; the catch rolls back and rethrows.
			conn.setAutoCommit(false);
			// The ID is set on the passed object before its XML is made, so the stored XML carries
			// it too.
			deploy.setId(Dao.nextID());
			ps = conn.prepareStatement("INSERT INTO deployment_t(deployment_id_c, customer_id_c, name_c, type_c, owner_c, last_modified_c, status_c, data_c) VALUES(?,?,?,?,?,?,?,?)");
			ps.setLong(1, deploy.getId());
			ps.setLong(2, getCustomerID());
			ps.setString(3, deploy.getName());
			ps.setShort(4, deploy.getType());
			ps.setString(5, deploy.getOwner());
			ps.setTimestamp(6, new Timestamp(deploy.getLastModified().getTime()));
			ps.setInt(7, deploy.getStatus());
			ps.setString(8, ObjectXMLConvertor.getInstance().toXML(deploy));
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO task_agent_t(deployment_id_c, agent_id_c, task_name_c, status_c, create_time_c) VALUES(?,?,?,?,?)");
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// One row per agent per task: a deployment with two agents and three tasks queues six
			// rows, all with the same creation time. Targets other than AgentsTarget add no rows.
			for (TaskTarget target : deploy.getTargets()) {
				if (!(target instanceof AgentsTarget)) {
					continue;
				}
				for (AgentInfo agent : ((AgentsTarget) target).getComputers()) {
					for (Task task : deploy.getTasks()) {
						ps.setLong(1, deploy.getId());
						ps.setLong(2, agent.getAgentID());
						// A task without a name is recorded under the deployment's name.
						ps.setString(3, task.getTaskName() == null ? deploy.getName() : task.getTaskName());
						ps.setInt(4, QUEUED);
						ps.setTimestamp(5, now);
						ps.addBatch();
					}
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			DBUtils.rollback(conn);
			throw e;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	public PagingLoadResult<Deployment> getDeployments(short deploymentType, PagingLoadConfig config) throws SQLException {
		String sql = "SELECT data_c FROM deployment_t WHERE customer_id_c=? AND type_c=? ORDER BY last_modified_c DESC";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// A null config reads every row and reports offset 0; otherwise only the page is read,
			// while the count query below gives the total over all rows of the type.
			ps = conn.prepareStatement(config == null ? sql : SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit()));
			ps.setLong(1, getCustomerID());
			ps.setShort(2, deploymentType);
			List<Deployment> list = readDeployments(ps);
			ps.close();
			ps = conn.prepareStatement("SELECT count(*) FROM deployment_t WHERE customer_id_c=? AND type_c=?");
			ps.setLong(1, getCustomerID());
			ps.setShort(2, deploymentType);
			return new BasePagingLoadResult<Deployment>(list, config == null ? 0 : config.getOffset(), getRecordCount(ps));
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Deployments of these types changed after the date.
	 */
	public List<Deployment> getDeployments(List<Short> types, Date after) {
		// Only rows modified strictly after the date qualify; a null types list keeps every type.
		return getDeployments(types, "last_modified_c>?", new Timestamp(after.getTime()));
	}

	public List<Deployment> getDeployments(List<Short> types, int status) {
		return getDeployments(types, "status_c=?", status);
	}

	/**
	 * condition holds the second placeholder, which value fills. The type filter runs in memory
	 * after each row's XML is parsed. On SQLException the error is logged and an empty list is
	 * returned, since the list is filled only after readDeployments finishes.
	 */
	private List<Deployment> getDeployments(List<Short> types, String condition, Object value) {
		List<Deployment> list = new ArrayList<Deployment>();
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement("SELECT data_c, type_c FROM deployment_t WHERE customer_id_c=? AND " + condition
					+ " ORDER BY last_modified_c DESC");
			ps.setLong(1, getCustomerID());
			ps.setObject(2, value);
			for (Deployment d : readDeployments(ps)) {
				if (types == null || types.contains(d.getType())) {
					list.add(d);
				}
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return list;
	}

	private List<Deployment> readDeployments(PreparedStatement ps) throws SQLException {
		List<Deployment> list = new ArrayList<Deployment>();
		ResultSet rs = ps.executeQuery();
		try {
			while (rs.next()) {
				list.add((Deployment) ObjectXMLConvertor.getInstance().fromXML(rs.getString(1)));
			}
		} finally {
			rs.close();
		}
		return list;
	}

	public String deleteDeployment(long deployID) {
		List<Long> ids = new ArrayList<Long>();
		ids.add(deployID);
		return deleteDeployments(ids);
	}

	/**
	 * "succeed", or "failed" when the database refused.
	 */
	public String deleteDeployments(List<Long> deployIDs) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// task_agent_t rows go first, and the subquery limits them to deployments of this
			// customer, so an ID belonging to another customer deletes nothing from either table.
			for (String sql : new String[] { "DELETE FROM task_agent_t WHERE deployment_id_c=? AND deployment_id_c IN (SELECT deployment_id_c FROM deployment_t WHERE customer_id_c=?)",
					"DELETE FROM deployment_t WHERE deployment_id_c=? AND customer_id_c=?" }) {
				ps = conn.prepareStatement(sql);
				// All IDs go into one batch per table, run by a single executeBatch.
				for (Long id : deployIDs) {
					ps.setLong(1, id);
					ps.setLong(2, getCustomerID());
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
			}
			// "succeed" comes back even when no row matched any ID.
			return "succeed";
		} catch (SQLException e) {
			_logger.error("", e);
			return "failed";
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * How each task of the deployment went on each agent.
	 */
	public PagingLoadResult<Task4Agent> getTasksDetailInfo(long deploymentID, PagingLoadConfig config) throws SQLException {
		// The inner join to deployment_t enforces the customer; the left join keeps rows whose
		// agent is no longer in agent_t, with a null device name.
		String sql = "SELECT t.agent_id_c, a.device_name_c, t.task_name_c, t.status_c, t.result_c, t.create_time_c FROM task_agent_t t"
				+ " INNER JOIN deployment_t d ON t.deployment_id_c=d.deployment_id_c LEFT JOIN agent_t a ON t.agent_id_c=a.agent_id_c"
				+ " WHERE t.deployment_id_c=? AND d.customer_id_c=? ORDER BY t.agent_id_c";
		List<Task4Agent> list = new ArrayList<Task4Agent>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement(config == null ? sql : SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit()));
			ps.setLong(1, deploymentID);
			ps.setLong(2, getCustomerID());
			rs = ps.executeQuery();
			while (rs.next()) {
				Task4Agent t = new Task4Agent();
				t.setDeploymentID(deploymentID);
				t.setAgentID(rs.getLong(1));
				t.setDeviceName(rs.getString(2));
				t.setTaskName(rs.getString(3));
				t.setStatus(rs.getInt(4));
				t.setResult(rs.getString(5));
				t.setCreateTime(rs.getTimestamp(6));
				list.add(t);
			}
			rs.close();
			ps.close();
			// The count wraps the unpaged query as a subquery, so the total covers all task rows
			// of the deployment whatever the page.
			ps = conn.prepareStatement("SELECT count(*) FROM (" + sql + ") t");
			ps.setLong(1, deploymentID);
			ps.setLong(2, getCustomerID());
			return new BasePagingLoadResult<Task4Agent>(list, config == null ? 0 : config.getOffset(), getRecordCount(ps));
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}
}
