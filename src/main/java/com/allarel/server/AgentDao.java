/*
 * Reads and writes agent records, agent groups and per-agent alert settings in agent_t, group_t
 * and agent_group_t, with most queries limited to the customer ID given at construction. Each
 * public method that takes no Connection gets its own from the inherited getConnection and closes
 * it through DBUtils.close in a finally block. The methods that accept a Connection leave it open,
 * so a caller can run several steps in one transaction. Paged readers send the data query through
 * SQL.getInstance().getPagingSQL, then wrap the unpaged query in a count(*) subselect and pass it
 * to the inherited getRecordCount for the total. Agent status codes used here are 0, 1 and 10,
 * which the summary-key lookup treats as offline, online without UI and online.
 */
package com.allarel.server;

import com.common.client.data.ChartStatisticInfo;
import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.common.utils.SimpleIDGenerator;
import com.allarel.alert.AlertSettings;
import com.allarel.common.AgentRegisterResult;
import com.fentenia.server.ObjectXMLConvertor;
import com.allarel.web.client.ComputerSelectorModel;
import com.allarel.web.client.PagingList;
import com.allarel.web.common.AgentInfo;
import com.allarel.web.common.Group;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.thoughtworks.xstream.XStreamException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Each instance is bound to one customer, and the methods that filter on customer_id_c read it
 * through getCustomerID.
 */
public class AgentDao extends Dao4Customer {
	
	/**
	 * Shared by all instances; errors that several methods catch instead of throwing are reported
	 * only through this logger.
	 */
	static Log _logger = LogFactory.getLog(AgentDao.class);
	
	/**
	 * The customer ID fixes which customer's rows most queries read and write.
	 */
	public AgentDao(long customerID) {
		super(customerID);
	}
	
	/**
	 * Returns every agent of this customer with only ID, customer, version and device name filled,
	 * or an empty list when there are none. Connection, statement and result set are closed in
	 * finally even when the query fails, and the exception then reaches the caller.
	 */
	public List<AgentInfo> getAgents() throws NamingException, SQLException {
		List<AgentInfo> agents = new ArrayList<AgentInfo>();
		
		String sql = "SELECT a.agent_id_c, a.customer_id_c, a.version_c, a.device_name_c "
				+ " FROM agent_t a WHERE a.customer_iD_C=?";
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			statement = conn.prepareStatement(sql);
			statement.setLong(1, getCustomerID());
			
			rs = statement.executeQuery();
			
			while (rs.next()) {
				AgentInfo agent = new AgentInfo();
				agent.setAgentID(rs.getLong(1));
				agent.setCustomerID(rs.getLong(2));
				agent.setVersion(rs.getString(3));
				agent.setDeviceName(rs.getString(4));
				agents.add(agent);
			}
		}
		finally {
			DBUtils.close(conn, statement, rs);
		}
		
		return agents;
	}
	
	// number of agents per status
	public HashMap<Integer, Integer> getAgentStatus() throws NamingException, SQLException{
		
		// Grouping by status_c makes min(status_c) equal to the group's status, so each row is one
		// status with its agent count. For example, statuses 0, 0 and 10 give {0=2, 10=1}. A
		// status with no agents is absent from the map rather than mapped to 0.
		String sql = "select min(status_c), count(status_c) from agent_t where customer_id_c=? group by status_c";
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		
		try{
			conn = this.getConnection();
			statement = conn.prepareStatement(sql);
			long customerID = getCustomerID();
			statement.setLong(1, customerID);
			rs = statement.executeQuery();
			while ( rs.next() ) {
				Integer status = rs.getInt(1);
				Integer count = rs.getInt(2);
				map.put(status, count);
			}
			
		} finally{
			DBUtils.close(conn, statement, rs);
		}
		return map;
	}

	/**
	 * Fills result with one page of this customer's agents and returns a total. A null result
	 * returns 0 without touching the database. params must hold filter, offset and limit whose
	 * toString values parse as ints; otherwise an exception escapes before the try block. Filters
	 * 1 to 5 pick domain, operating system, name keywords, machine type or domain role, and any
	 * other filter value lists all agents.
	 */
	public int getComputers(Map<String, Object> params, List<ComputerSelectorModel> result) {
		int rCount = 0;

		if (result == null) {
			return rCount;
		}

		// Cleared first, so the list holds only this call's page.
		result.clear();

		int filter = Integer.parseInt(params.get("filter").toString());
		int offset = Integer.parseInt(params.get("offset").toString());
		int limit = Integer.parseInt(params.get("limit").toString());

		String sql = "SELECT a.agent_id_c, a.device_name_c, a.domain_c, a.machine_type_c, a.domain_role_c FROM agent_t a";

		String sqlCondition = "";
		List<String> sqlParams = new ArrayList<String>();
		// Condition:
		// keyword_category: "domain" | "operating_system" | "computer_name" |
		// "machine_type" | "domain_role"
		switch (filter) {
		case 1:
			String domain = params.get("domain").toString();
			if (domain != null && domain.trim().length() > 0) {
				sqlCondition = " WHERE a.domain_c=?";
				sqlParams.add(domain);
			}
			break;
		case 2:
			String osName = params.get("operating_system").toString();
			if (osName != null && osName.trim().length() > 0) {
				// The operating system filter is a join rather than a WHERE clause, so the
				// customer clause added below has to open with WHERE.
				sqlCondition = " INNER JOIN os_t ON a.agent_id_c=os_t.device_id_c AND os_t.name_c=?";
				sqlParams.add(osName);
			}
			break;
		case 3:
			String computerName = params.get("computer_name").toString();
			if (computerName != null && computerName.trim().length() > 0) {
				// Name keywords are split on whitespace and OR-ed, each as a lower-cased substring
				// match. For example, "Web DB" becomes "lower(a.device_name_c) LIKE ? OR
				// lower(a.device_name_c) LIKE ?" bound to "%web%" and "%db%".
				String[] tokens = computerName.split("\\s+");
				sqlCondition += " WHERE (";

				int n = tokens.length;
				for (int i = 0; i < n; i++) {
					sqlCondition += "lower(a.device_name_c) LIKE ?";
					sqlParams.add("%" + tokens[i].toLowerCase() + "%");
					if (i < n - 1)
						sqlCondition += " OR ";
				}
				sqlCondition += ")";
			}
			break;
		case 4:
			String machineType = params.get("machine_type").toString();
			if (machineType != null && machineType.trim().length() > 0) {
				sqlCondition = " WHERE a.machine_type_c=?";
				sqlParams.add(machineType);
			}
			break;
		case 5:
			String domainRole = params.get("domain_role").toString();
			if (domainRole != null && domainRole.trim().length() > 0) {
				sqlCondition = " WHERE a.domain_role_c=?";
				sqlParams.add(domainRole);
			}
			break;
		default:
			break;
		}

		// Uses AND when a filter already opened a WHERE clause, and WHERE otherwise, which covers
		// both the empty condition and the os join. The customer ID is a long concatenated as a
		// literal, so sqlParams holds only the filter strings and they bind from index 1.
		if (sqlCondition.trim().length() > 0 && sqlCondition.trim().startsWith("WHERE")) {
			sqlCondition += " AND a.customer_id_c=" + getCustomerID();
		} else {
			sqlCondition += " WHERE a.customer_id_c=" + getCustomerID();
		}

		sql = SQL.getInstance().getPagingSQL(sql + sqlCondition, offset, limit);

		Connection conn = null;
		PreparedStatement statement = null;
			
		try {
			conn = getConnection();

			// The total counts every agent of the customer in agent_t and does not apply the
			// filter condition built above.
			String csql = "SELECT COUNT(agent_id_c) AS cnt FROM agent_t WHERE customer_id_c=?";

			statement = conn.prepareStatement(csql);
			statement.setLong(1, getCustomerID());

			ResultSet s = statement.executeQuery();
			if (s.next()) {
				rCount = s.getInt("cnt");
			}

			// Closing the statement also closes result set s under JDBC before the variable is
			// reused for the page query.
			statement.close();

			statement = conn.prepareStatement(sql);
			for (int i = 0; i < sqlParams.size(); i++) {
				statement.setString(i + 1, sqlParams.get(i));
			}
			ResultSet rs = statement.executeQuery();

			while (rs.next()) {
				ComputerSelectorModel m = new ComputerSelectorModel();
				m.setDeviceID(rs.getLong(1));
				m.setDeviceName(rs.getString(2));
				m.setDomain(rs.getString(3));
				result.add(m);
			}

		} catch (Exception e) {
			// Any failure is logged and not thrown, so the caller gets whatever count and rows
			// were read before it; for example, the total with an empty page if only the page
			// query fails.
			_logger.error("error", e);
		} finally {
			DBUtils.close(conn, statement, null);
		}
		return rCount;
	}

	/**
	 * Returns the distinct values of one agent column for this customer. vType "domain",
	 * "machine_type", "domain_role" or "os" picks the column, and any other value, including null,
	 * gives an empty list without running a query.
	 */
	public List<String> getFilterParams(String vType) {

		List<String> filterParams = new ArrayList<String>();

		Connection conn = null;
		PreparedStatement statement = null;
		try {
			conn = getConnection();

			String columnName = null;
			if ("domain".equals(vType)) {
				columnName = "domain_c";
			} else if ("machine_type".equals(vType)) {
				columnName = "machine_type_c";
			} else if ("domain_role".equals(vType)) {
				columnName = "domain_role_c";
			} else if ("os".equals(vType)) {
				columnName = "name_c";
			}
			String sql = null;
			if (columnName != null) {
				// Operating system names live in os_t keyed by device_id_c, so that case joins to
				// agent_t to apply the customer filter. Column names come only from the fixed
				// branches above, never from vType itself.
				if (!"os".equals(vType))
					sql = "SELECT DISTINCT " + columnName + " FROM agent_t WHERE customer_id_c=?";
				else
					sql = "SELECT DISTINCT os.name_c FROM os_t os INNER JOIN agent_t a ON os.device_id_c=a.agent_id_c "
							+ "WHERE a.customer_id_c=?";
			}

			if (columnName != null) {
				statement = conn.prepareStatement(sql);
				statement.setLong(1, getCustomerID());

				ResultSet rs = statement.executeQuery();

				while (rs.next()) {
					filterParams.add(rs.getString(1));
				}
			}

		} catch (Exception e) {
			// Errors are logged and the values read so far are returned.
			_logger.error("error", e);
		} finally {
			DBUtils.close(conn, statement, null);
		}

		return filterParams;
	}
	
	//Get All Agent Details 
    public PagingLoadResult<AgentInfo> getAllAgentDetailsInfoByCustomer(PagingLoadConfig config) throws NamingException, SQLException {
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<AgentInfo> list = new ArrayList<AgentInfo>();
		

		try{
			conn = getConnection();
			
			// The sort clause is added to sql itself, so both the page query and the count
			// subselect below see it. Sort fields deviceName, last_login and online map to
			// columns, any other field leaves rows unsorted, and any direction other than DESC
			// sorts ascending. A null config skips sorting and paging, returning every agent with
			// offset 0.
			String sql = "select * from agent_t where  agent_t.customer_id_c = ?";
			String pagingSQL = sql;
			if(config != null) {
				if("deviceName".equals(config.getSortField())){
					sql += " order by device_name_c " + (config.getSortDir() == Style.SortDir.DESC ? " desc " : "");
				}else if("last_login".equals(config.getSortField())){
					sql += " order by last_login_c " + (config.getSortDir() == Style.SortDir.DESC ? " desc " : "");
				}else if("online".equals(config.getSortField())){
					sql += " order by status_c " + (config.getSortDir() == Style.SortDir.DESC ? " desc " : "");
				}
				pagingSQL = SQL.getInstance().getPagingSQL(sql, config.getOffset(),  config.getLimit());
			}
			
			statement = conn.prepareStatement(pagingSQL);
			long customerID = getCustomerID();
			statement.setLong(1, customerID);
			rs = statement.executeQuery();
			
			while(rs.next()) {
				AgentInfo agentInfo = new AgentInfo();
				agentInfo.setAgentID(rs.getLong("agent_id_c"));
				agentInfo.setVersion(rs.getString("version_c"));
				agentInfo.setBuildNumber(rs.getString("build_number_c"));
				agentInfo.setDeviceName(rs.getString("device_name_c"));
				agentInfo.setDomainRole(rs.getString("domain_role_c"));
				agentInfo.setDomain(rs.getString("domain_c"));
				agentInfo.setMachineType(rs.getString("machine_type_c"));
				agentInfo.setLastLogin(rs.getTimestamp("last_login_c"));
				agentInfo.setStatus(rs.getShort("status_c"));
				
				// Groups are loaded per agent on the same open connection while rs is still open,
				// one extra query per row.
				agentInfo.setGroups(getAgentGroups(conn, agentInfo.getAgentID()));
				list.add(agentInfo);
			}
			
			// The count wraps the unpaged query, so the total covers all matching agents, not just
			// this page.
			sql = "select count(*) from ( " + sql + " ) t";
			statement.close();
			
			statement = conn.prepareStatement(sql);
			statement.setLong(1, customerID);
			
			int total = this.getRecordCount(statement);
		
			return new BasePagingLoadResult(list, config==null ? 0 : config.getOffset(), total);
		}finally{
			DBUtils.close(conn, statement, rs);
		}
	}
	
	/**
	 * Returns the groups an agent belongs to through agent_group_t, with only ID and name set. It
	 * uses the caller's connection and leaves it open, closing only its own statement and result
	 * set.
	 */
	private List<Group> getAgentGroups(Connection conn, long agentID) throws SQLException {
		List<Group> groups = new ArrayList<Group>();
		String groupSql = "select group_t.group_id_c,group_t.group_name_c from group_t where " 
			+" exists (select group_id_c from agent_group_t where agent_id_c = ?" 
			+" and group_t.group_id_c = agent_group_t.group_id_c)"; 
		PreparedStatement groupStatement = conn.prepareStatement(groupSql);
		ResultSet rs = null;
		try {
			groupStatement.setLong(1, agentID);
			rs = groupStatement.executeQuery();
			while (rs.next()) {
				groups.add(new Group(rs.getLong(1), rs.getString(2)));
			}
		} finally {
			DBUtils.close(null, groupStatement, rs);
		}
		return groups;
	}
	
	/**
	 * Pages the agents linked to one group through agent_group_t. config must not be null, since
	 * its offset and limit are read directly. Machine type is not filled here, unlike the
	 * customer-wide listing.
	 */
	public PagingLoadResult<AgentInfo> getAllAgentDetailsInfoByGroupID(long groupID, PagingLoadConfig config) throws NamingException, SQLException {
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<AgentInfo> agents = new ArrayList<AgentInfo>();

		try{
			conn = getConnection();
			
			String sql = "select agent_t.* from agent_t, agent_group_t "
				+ "where agent_t.agent_id_c = agent_group_t.agent_id_c and agent_group_t.group_id_c = ?";
			statement = conn.prepareStatement(SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit()));
			statement.setLong(1, groupID);
			
			rs = statement.executeQuery();
			while (rs.next()) {
				AgentInfo agentInfo = new AgentInfo();
				agentInfo.setAgentID(rs.getLong("agent_id_c"));
				agentInfo.setVersion(rs.getString("version_c"));
				agentInfo.setBuildNumber(rs.getString("build_number_c"));
				agentInfo.setDeviceName(rs.getString("device_name_c"));
				agentInfo.setDomainRole(rs.getString("domain_role_c"));
				agentInfo.setDomain(rs.getString("domain_c"));
				agentInfo.setLastLogin(rs.getTimestamp("last_login_c"));
				agentInfo.setStatus(rs.getShort("status_c"));
				agents.add(agentInfo);
			}
			
			// The same unpaged query in a count subselect gives the group's member total.
			sql = "select count(*) from ( " + sql + " ) t";
			
			statement.close();
			statement = conn.prepareStatement(sql);
			statement.setLong(1, groupID);
			
			int total = this.getRecordCount(statement);
			return new BasePagingLoadResult(agents, config.getOffset(), total);
		}finally{
			DBUtils.close(conn, statement, rs);
		}
				
	}
	
	 //Group Search by domain
	public PagingLoadResult<Group> getSearchDomainGroupByCustomer(String domain, PagingLoadConfig config) throws NamingException, SQLException {
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Group> list = new ArrayList<Group>();
		

		try{
			conn = getConnection();
			StringBuilder sql = new StringBuilder();
			// Lists this customer's distinct domains as Group objects that carry only a name. A
			// non-null domain adds a substring match, so "corp" binds "%corp%", while null lists
			// all domains. A null config returns all rows without paging.
			sql.append("select distinct domain_c from agent_t where customer_id_c = ?");
			if(domain != null){
				sql.append(" and domain_c like ?");
			}
			
			String pagingSQL = sql.toString();
			if(config != null){
				 pagingSQL = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
			}
		
			statement = conn.prepareStatement(pagingSQL);
			statement.setLong(1, getCustomerID());
			if(domain != null){
				statement.setString(2, "%" + domain + "%");
			}
			rs = statement.executeQuery();
			while(rs.next()) {
				Group group = new Group<AgentInfo>();
				group.setName(rs.getString(1));
				list.add(group);
			}
			
			statement.close();
			// The count uses the same unpaged SQL and the same two bindings, so the total matches
			// the filter.
			statement = conn.prepareStatement("select count(*) from (" + sql.toString() + " ) t");
			statement.setLong(1, getCustomerID());
			if(domain != null){
				statement.setString(2, "%" + domain + "%");
			}
			
			int total = this.getRecordCount(statement);
			return new BasePagingLoadResult(list, config==null ? 0 : config.getOffset(), total);
		}finally{
			DBUtils.close(conn, statement, rs);
		}
	}
	
	//search group names
	public PagingLoadResult<Group> getSearchGroupsByCustomer(String groupName, PagingLoadConfig config) throws NamingException, SQLException{
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Group> list = new ArrayList<Group>();
		
		try{
			conn = getConnection();
			StringBuilder sql = new StringBuilder();
			// Joins through agent_group_t and agent_t, so a group appears only if at least one of
			// this customer's agents is in it. Only distinct names are returned, without group
			// IDs.
			sql.append("select distinct group_t.group_name_c from group_t, agent_group_t, agent_t where ");
			sql.append(" group_t.group_id_c = agent_group_t.group_id_c"
					+" and agent_group_t.agent_id_c = agent_t.agent_id_c"
					+" and agent_t.customer_id_c = ?");
			if(groupName != null){
				sql.append(" and  group_t.group_name_c like ? ");
			}
			
			String pagingSQL = sql.toString();
			if(config != null){
				 pagingSQL = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
			}
			
			statement = conn.prepareStatement(pagingSQL);
			long customerID = getCustomerID();
			statement.setLong(1, customerID);
			if(groupName != null){
				statement.setString(2, "%" + groupName + "%");
			}
			
			long start = System.currentTimeMillis();
			
			rs = statement.executeQuery();
			
			long end = System.currentTimeMillis();
			
			while(rs.next()){
				Group group = new Group<AgentInfo>();
				group.setName(rs.getString(1));
				list.add(group);
			}
			
			statement.close();
			
			statement = conn.prepareStatement("select count(*) from (" + sql.toString() + " ) t");
			statement.setLong(1, customerID);
			if(groupName != null){
				statement.setString(2, "%" + groupName + "%");
			}
			
			int total = this.getRecordCount(statement);
			return new BasePagingLoadResult(list, config==null ? 0 : config.getOffset(), total);
		}finally{
			DBUtils.close(conn, statement, rs);
		}
		
	}
	
	//Get All Groups
    public PagingLoadResult<Group> getGroupsByCustomer(PagingLoadConfig config) throws NamingException, SQLException {
		
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Group> groups = new ArrayList<Group>();
		
		try{
			conn = getConnection();
			
			// The left join keeps groups with no members, and their count is 0 because count
			// ignores the null agent IDs. Sort fields name and members map to columns, and other
			// fields leave rows unsorted.
			String  sql = "select group_t.group_id_c, group_t.group_name_c ,count(agent_group_t.agent_id_c) as agentCount "
					+"from group_t "
					+" left join agent_group_t on group_t.group_id_c = agent_group_t.group_id_c "
					+" where group_t.customer_id_c = ? "
					+" group by group_t.group_id_c, group_t.group_name_c";
			
			String pagingSQL = sql;
			if(config != null){
				if("name".equals(config.getSortField())){
					sql += " order by group_t.group_name_c " + (config.getSortDir() == Style.SortDir.DESC ? " desc " : "");
				}else if("members".equals(config.getSortField())){
					sql += " order by agentCount " + (config.getSortDir() == Style.SortDir.DESC ? " desc " : "");
				}
				
				pagingSQL = SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit());
			}
		
			statement = conn.prepareStatement(pagingSQL);
			long customerID = getCustomerID();
			statement.setLong(1, customerID);
			
			rs = statement.executeQuery();
			while(rs.next()) {
				Group group = new Group<AgentInfo>(rs.getLong(1),rs.getString(2));
				// The member count from the third column is stored through setEmptyMembersCount.
				group.setEmptyMembersCount(rs.getInt(3));
				groups.add(group);
			}
			statement.close();
			
			sql = "select count(*) from (" + sql + " ) t";
			statement = conn.prepareStatement(sql);
			statement.setLong(1, customerID);
			
			return new BasePagingLoadResult(groups, config==null ? 0 : config.getOffset(), this.getRecordCount(statement));
		}finally{
			DBUtils.close(conn, statement, rs);
		}
    }
    
    //Add agent and group to agent_group_t and group_t
    public boolean addAgentGroup(Group<AgentInfo> group)throws Exception {
    	Connection conn = null;
    	PreparedStatement statement = null;
    	
    	try {
    		conn = getConnection();
    		// Autocommit is off so the group row and its member rows are committed together at the
    		// end, or rolled back on SQLException.
    		conn.setAutoCommit(false);
    		
    		//check if the group name has already exists
	    	String sql = "select group_id_c from group_t where customer_id_c=? and group_name_c=?";
	    	statement = conn.prepareStatement(sql);
	    	
	    	statement.setLong(1, getCustomerID());
	    	statement.setString(2, group.getName());
	    	ResultSet rs = statement.executeQuery();
	    	// A name already used by this customer throws a plain Exception with message "exist".
	    	// The SQLException handler below does not catch it, so it reaches the caller, and the
	    	// connection is still closed in finally.
	    	if(rs.next()) {
	    		throw new Exception("exist");
	    	}
    		
    		//insert the group
	    	sql = "insert into group_t values ( ?,?,?)";
	    	statement.close();
    		statement = conn.prepareStatement(sql);
    		SimpleIDGenerator idGenerator=new SimpleIDGenerator();
    		long groupID=idGenerator.nextID();
    		// The new ID is written into the caller's group before the insert runs, so it stays
    		// set even if the transaction later rolls back.
    		group.setId(groupID);
    		statement.setLong(1, groupID);
    		statement.setString(2, group.getName());
    		statement.setLong(3, getCustomerID());
    		statement.executeUpdate();
    		
    		//insert the agent group
    		List<AgentInfo> agents = group.getMembers();
    		if(agents!=null){
	    		// Each member becomes one (agent ID, group ID) row sent in a single batch. A null
	    		// member list creates the group with no members.
	    		sql = "insert into agent_group_t values (?,?) ";
	    		statement.close();
	    		statement = conn.prepareStatement(sql);
	    		for(AgentInfo agentInfo : agents){
	    			statement.setLong(1, agentInfo.getAgentID());
	    			statement.setLong(2, groupID);
	    			statement.addBatch();
	    		}
	    		
	    		statement.executeBatch();
	    		
    		}
    		conn.commit();
			return true;
	    }catch (SQLException sqle) {
	    	// SQL failures are logged, rolled back and reported as false rather than thrown.
	    	_logger.error("sql error", sqle);
	    	
	    	DBUtils.rollback(conn);
	    	
	    	return false;
	    }finally{
	    	DBUtils.close(conn, statement, null);
	    }
    } 
    
    /**
     * Finds this customer's group by name or creates it, then links the agent to it. It runs on
     * the caller's connection and never commits or closes it, so commit and rollback belong to the
     * caller.
     */
    public void assignAgentGroup(String group, long agentId, Connection conn) throws Exception{
    	PreparedStatement statement = null;
    	try{
    		long groupId = -1;
    		String sql = "select group_id_c from group_t where customer_id_c=? and group_name_c=?";
    		statement = conn.prepareStatement(sql);
    		statement.setLong(1, getCustomerID());
    		statement.setString(2, group);
    		ResultSet rs = statement.executeQuery();
    		if(rs.next()) {
    			groupId = rs.getLong("group_id_c");
    			_logger.info("group exists: " + groupId);
    		}else{
    			//insert the group
    	    	sql = "insert into group_t values (?,?,?)";
    	    	statement.close();
        		statement = conn.prepareStatement(sql);
        		SimpleIDGenerator idGenerator=new SimpleIDGenerator();
        		groupId=idGenerator.nextID();
        		
        		_logger.info("new group: " + groupId);
        		
        		statement.setLong(1, groupId);
        		statement.setString(2, group);
        		statement.setLong(3, getCustomerID());
        		statement.executeUpdate();
    		}
    		
    		_logger.info("group id: " + groupId);
    		
    		// -1 is the value before the lookup, and the link row is written only for a positive
    		// group ID.
    		if(groupId > 0){
    			sql = "insert into agent_group_t values (?,?) ";
    			statement.close();
        		statement = conn.prepareStatement(sql);
        		
        		statement.setLong(1, agentId);
        		statement.setLong(2, groupId);
        		statement.executeUpdate();
        	}
    		
    	}finally{
    		DBUtils.close(null, statement, null);
    	}
    }
    
    //remove groups
    public boolean removeAgentGroups(List<Group<AgentInfo>> groupList){
    	Connection conn = null;
		PreparedStatement statement = null;
		try {
			conn = getConnection();
			// Deletes group_t rows by ID, each also matched to this customer, so another
			// customer's group ID deletes nothing. agent_group_t rows are not touched here. All
			// deletes go in one batch, and any exception is logged and returns false.
			String sql = "delete from group_t where group_t.group_id_c = ? and group_t.customer_id_c = ?";
			statement = conn.prepareStatement(sql);
			long customerID = getCustomerID();
			
			for(Group<AgentInfo> group : groupList){
				statement.setLong(1, group.getId());
				statement.setLong(2, customerID);
				statement.addBatch();
			}
			
			statement.executeBatch();
		} catch (Exception exc) {
			_logger.error("error", exc);
			return false;
		} finally {
			DBUtils.close(conn, statement, null);
		}
		return true;
    }
    
    //Get agents by summary key
    public PagingList<AgentInfo> getAgentInfosBySummaryKey(Comparable key, PagingLoadConfig config) 
    										throws NamingException, SQLException {
    	
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		PagingList<AgentInfo> pagingList = new PagingList<AgentInfo>();
		
		try{
			conn = getConnection();
			StringBuilder sql = new StringBuilder();
			// AGENT_OFFLINE selects status 0, AGENT_ONLINE 10 and AGENT_ONLINE_NO_UI 1. Any other
			// key returns an empty list with no total set, and finally still closes the
			// connection.
			sql.append("select agent_t.*  from agent_t where ")
			    .append(" agent_t.customer_id_c = ? ");
			
			long customerID = getCustomerID();
			
			if(ChartStatisticInfo.KeyTypes.AGENT_OFFLINE.equals(key)){
				sql.append(" and agent_t.status_c=").append(0);
			}else if(ChartStatisticInfo.KeyTypes.AGENT_ONLINE.equals(key)){
				sql.append(" and agent_t.status_c=").append(10);
			}else if(ChartStatisticInfo.KeyTypes.AGENT_ONLINE_NO_UI.equals(key)){
				sql.append(" and agent_t.status_c=").append(1);
			}else{
				return pagingList;
			}
			
			String pagingSQL = sql.toString();
			if(config != null){
				 pagingSQL = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
			}
			statement = conn.prepareStatement(pagingSQL);
			statement.setLong(1, customerID);
			
			rs = statement.executeQuery();
			while(rs.next()){
				AgentInfo agentInfo = new AgentInfo();
				agentInfo.setAgentID(rs.getLong("agent_id_c"));
				agentInfo.setVersion(rs.getString("version_c"));
				agentInfo.setBuildNumber(rs.getString("build_number_c"));
				agentInfo.setDeviceName(rs.getString("device_name_c"));
				agentInfo.setDomainRole(rs.getString("domain_role_c"));
				agentInfo.setDomain(rs.getString("domain_c"));
				agentInfo.setMachineType(rs.getString("machine_type_c"));
				agentInfo.setStatus(rs.getShort("status_c"));
				
				agentInfo.setGroups(getAgentGroups(conn, agentInfo.getAgentID()));
				pagingList.getData().add(agentInfo);
			}
			
			// The total wraps the unpaged query. A null config means no paging, so the whole list
			// is returned.
			String totalSQL = "select count(*) from ( " + sql.toString() + " ) t";
			statement.close();
			statement = conn.prepareStatement(totalSQL);
			statement.setLong(1, customerID);
			pagingList.setRecordTotal(this.getRecordCount(statement));
		}finally{
			DBUtils.close(conn, statement, rs);
		}
    	
    	return pagingList;
    }
    
    //remove devices by device_id_c and customer_id_c
    private void removeDeviceByAgentID(Connection conn, List<Long> agentIDs) throws SQLException{
    	// Deletes the device_t rows whose device_id_c equals each agent ID, for this customer. It
    	// runs on the caller's connection, so it joins the removeAgents transaction, and it closes
    	// only its statement.
    	StringBuilder sql = new StringBuilder();
    	long customerID = getCustomerID();
    	sql.append("delete from device_t where device_t.device_id_c = ? and device_t.customer_id_c = ?");
    	PreparedStatement statement = conn.prepareStatement(sql.toString());
    	try {
    		for(Long agentID : agentIDs){
    			statement.setLong(1, agentID);
    			statement.setLong(2, customerID);
    			statement.addBatch();
    		}
    		statement.executeBatch();
    	} finally {
    		DBUtils.close(null, statement, null);
    	}
    }
    
    //remove agents and their devices in one transaction
	public boolean removeAgents(List<AgentInfo> list) {
		Connection conn = null;
		PreparedStatement statement = null;
		try {
			conn = getConnection();
			// Autocommit is off so agent rows and device rows are deleted together. Any exception
			// rolls both back and returns false.
			conn.setAutoCommit(false);
			
			String sql = "delete from agent_t where agent_t.agent_id_c = ? and agent_t.customer_id_c = ?";
			statement = conn.prepareStatement(sql);
			long customerID = getCustomerID();
			List<Long> agentIDs = new ArrayList<Long>();
			for (AgentInfo agentInfo : list ) {
				statement.setLong(1, agentInfo.getAgentID());
				statement.setLong(2, customerID);
				statement.addBatch();
				agentIDs.add(agentInfo.getAgentID());
			}
			
			statement.executeBatch();
			
			// Runs after the agent batch on the same connection, before the single commit.
			this.removeDeviceByAgentID(conn, agentIDs);

			conn.commit();
		} catch (Exception exc) {
			_logger.error("error", exc);
			DBUtils.rollback(conn);
			
			return false;
		} finally {
			DBUtils.close(conn, statement, null);
		}
		return true;
	}
	
	/**
	 * Serialises the alert settings to XML and stores it in config_c of this customer's agent row.
	 * An agent ID that belongs to another customer updates nothing.
	 */
	public void storeAgentConfig(AlertSettings alert,long agentID) throws SQLException{
	    PreparedStatement stament=null;
	    String sql="UPDATE agent_t SET config_c=? WHERE agent_id_c=? AND customer_id_c=?";
	    Connection conn=null;
	    try{
	        conn=getConnection();
	        stament=conn.prepareStatement(sql);
	        String config=ObjectXMLConvertor.getInstance().toXML(alert);
	        
	        stament.setString(1,config);
	        stament.setLong(2,agentID);
	        stament.setLong(3,getCustomerID());
	        stament.executeUpdate();
	    }finally{
	        DBUtils.close(conn,stament,null);
	    }
	}
	/**
	 * Returns null when this customer has no row for the agent or config_c is null. When the
	 * stored XML fails to parse with an XStreamException, it returns a default AlertSettings
	 * instead.
	 */
	public AlertSettings getAlertSettings(long agentID) throws SQLException{
	    
	    Connection conn=null;
	    PreparedStatement stament=null;
	    ResultSet rs=null;
	    String sql="SELECT config_c FROM agent_t WHERE agent_id_c=? AND customer_id_c=?";
		try {
			conn = getConnection();
			stament = conn.prepareStatement(sql);
			stament.setLong(1, agentID);
			stament.setLong(2, getCustomerID());
			rs = stament.executeQuery();

			if (!rs.next())
				return null;

			String xml = rs.getString(1);

			if (xml == null)
				return null;
			
			try{
			    return (AlertSettings) ObjectXMLConvertor.getInstance().fromXML(xml);
			}catch(XStreamException e){
			    return new AlertSettings();
			}
			
		} finally {
			DBUtils.close(conn, stament, rs);
		}

	}

    /**
     * Records the status and the server's current time as last login, matching on agent ID without
     * a customer check. synchronized locks only this DAO instance.
     */
    public synchronized void updateStatus(long agentID, short status, String version, String buildnumber)
	    throws NamingException, SQLException {
	PreparedStatement statement = null;
	Connection conn = null;

	// A null version leaves version_c and build_number_c unchanged. Otherwise both are written,
	// and the build number is stored as given even if null.
	boolean dontUpdateVersion = version == null;

	try {
	    conn = getConnection();
	    String sql;
	    if (dontUpdateVersion)
		sql = "UPDATE agent_t SET status_c=?, last_login_c=? WHERE agent_id_c=?";
	    else
		sql = "UPDATE agent_t SET status_c=?, last_login_c=?, version_c=?, build_number_c=? WHERE agent_id_c=?";

	    statement = conn.prepareStatement(sql);
	    statement.setShort(1, status);
	    statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
	    // Parameter positions shift with the chosen SQL: the agent ID binds at index 3 without
	    // version and at index 5 with it.
	    if (dontUpdateVersion) {
		statement.setLong(3, agentID);
	    } else {
		statement.setString(3, version);
		statement.setString(4, buildnumber);
		statement.setLong(5, agentID);
	    }

	    statement.executeUpdate();
	} finally {
	    DBUtils.close(conn, statement, null);
	}
    }
    
    /**
     * Returns status_c, or 0 when no row exists. 0 is the value clearAgentStatus writes, so a
     * missing agent reads the same as an offline one.
     */
    public short isOnline(long agentID) throws NamingException, SQLException{
    	
    	Connection conn = null;
		PreparedStatement stament = null;
		ResultSet rs = null;
		String sql = "select status_c from agent_t where agent_id_c=?";
		try {
			conn = getConnection();
			stament = conn.prepareStatement(sql);
			stament.setLong(1, agentID);
			rs = stament.executeQuery();

			if (!rs.next()) 
				return 0;
			
			return rs.getShort("status_c");
		} finally {
			DBUtils.close(conn, stament, rs);
		}
    }
    
    /**
     * Looks up an agent by MAC alone, across all customers; a match sets exists and returns its ID
     * without changing the row. Otherwise it inserts a new row with an ID from Dao.nextID, taking
     * the customer ID from the agent object rather than from this DAO. synchronized makes check
     * and insert one step only for callers sharing this instance.
     */
    public synchronized AgentRegisterResult registerAgent(AgentInfo agent)
	    throws NamingException, SQLException {

	AgentRegisterResult result = new AgentRegisterResult();

	Connection conn = null;
	PreparedStatement statement = null;
	ResultSet rs = null;
	try {
	    conn = getConnection();

	    // first check if there is already agent created
	    String sql = "select agent_id_c from agent_t where mac_c=?";
	    statement = conn.prepareStatement(sql);
	    statement.setString(1, agent.getMac());
	    rs = statement.executeQuery();

	    if (rs.next()) {
		result.setExists(true);
		result.setAgentID(rs.getLong("agent_id_c"));
		return result;
	    }

	    // Closed before both variables are reused for the insert, which needs no result set.
	    rs.close();
	    statement.close();

	    // save it to the database
	    sql = "INSERT INTO agent_t(agent_id_c, customer_id_c, version_c"
		    + ", device_name_c, domain_c, machine_type_c, domain_role_c, mac_c, build_number_c) "
		    + "VALUES(?,?,?,?,?,?,?,?,?)";
	    statement = conn.prepareStatement(sql);

	    long id = Dao.nextID();

	    statement.setLong(1, id);
	    statement.setLong(2, agent.getCustomerID());
	    statement.setString(3, agent.getVersion());
	    statement.setString(4, agent.getDeviceName());
	    statement.setString(5, agent.getDomain());
	    statement.setString(6, agent.getMachineType());
	    statement.setString(7, agent.getDomainRole());
	    statement.setString(8, agent.getMac());
	    statement.setString(9, agent.getBuildNumber());
	    statement.executeUpdate();

	    result.setAgentID(id);
	} finally {
	    DBUtils.close(conn, statement, rs);
	}

	return result;
    }
    /**
     * Re-inserts an agent row under its own agentID rather than a new ID, with the same columns as
     * registerAgent. Status, last login and config are not set here.
     */
    public synchronized void restoreOldAgent(AgentInfo agent) throws NamingException, SQLException
    {	
	Connection conn = null;
	PreparedStatement statement = null;
	
	try{
	    conn=getConnection();
	    // save it to the database
	    String sql = "INSERT INTO agent_t(agent_id_c, customer_id_c, version_c"
		+ ", device_name_c, domain_c, machine_type_c, domain_role_c, mac_c, build_number_c) "
		+ "VALUES(?,?,?,?,?,?,?,?,?)";
	    statement = conn.prepareStatement(sql);
	    statement.setLong(1, agent.getAgentID());
	    statement.setLong(2, agent.getCustomerID());
	    statement.setString(3, agent.getVersion());
	    statement.setString(4, agent.getDeviceName());
	    statement.setString(5, agent.getDomain());
	    statement.setString(6, agent.getMachineType());
	    statement.setString(7, agent.getDomainRole());
	    statement.setString(8, agent.getMac());
	    statement.setString(9, agent.getBuildNumber());
	    statement.executeUpdate();
	} finally {
	    DBUtils.close(conn, statement, null);
	}    	
    }

    /**
     * Loads by ID alone and returns null when absent. The customer comes from the row, and build
     * number, status and last login are not filled.
     */
    public AgentInfo getAgent(long agentID) throws SQLException {
	String sql = "SELECT * FROM agent_t a WHERE a.agent_id_c=?";

	Connection conn = null;
	PreparedStatement statement = null;
	ResultSet rs = null;
	try {
	    conn = getConnection();
	    statement = conn.prepareStatement(sql);
	    statement.setLong(1, agentID);

	    rs = statement.executeQuery();

	    if (!rs.next())
		return null;

	    AgentInfo agent = new AgentInfo();
	    agent.setAgentID(agentID);
	    agent.setCustomerID(rs.getLong("customer_id_c"));
	    agent.setVersion(rs.getString("version_c"));
	    agent.setDeviceName(rs.getString("device_name_c"));
	    agent.setDomain(rs.getString("domain_c"));
	    agent.setDomainRole(rs.getString("domain_role_c"));
	    agent.setMachineType(rs.getString("machine_type_c"));

	    return agent;

	} finally {
	    DBUtils.close(conn, statement, rs);
	}
    }
    
	/**
	 * Marks all of this customer's agents offline (status 0) in one update.
	 */
	public void clearAgentStatus() throws SQLException {
		String sql = "update agent_t set status_c=? WHERE customer_id_c=?";
		Connection conn = null;
		PreparedStatement statement = null;
		try {
			conn = getConnection();
			statement = conn.prepareStatement(sql);
			statement.setShort(1, (short) 0);
			statement.setLong(2, getCustomerID());
			statement.executeUpdate();
		} finally {
			DBUtils.close(conn, statement, null);
		}
	}
	
    /**
     * Writes version and build number together by agent ID; null values are stored as null.
     */
    public synchronized void updateVersion(long agentID, String version, String buildnumber) throws SQLException{
	Connection conn=null;
	PreparedStatement statement=null;
	try{
	    conn = getConnection();
	    String sql = "UPDATE agent_t SET version_c=?, build_number_c=? WHERE agent_id_c=?";
	    statement = conn.prepareStatement(sql);
	    statement.setString(1, version);
	    statement.setString(2, buildnumber);
	    statement.setLong(3, agentID);
	    statement.executeUpdate();
	}finally{
	    DBUtils.close(conn, statement, null);
	}
    }

    /**
     * Returns a Group with only its ID set, or null if this customer has no group with that name.
     * It uses the caller's connection and closes only the statement.
     */
    public Group<AgentInfo> getGroup(String name, Connection conn)
	    throws SQLException {
	PreparedStatement statement = null;
	ResultSet resultSet = null;
	try {
	    String sql = "select * from group_t where customer_id_c=? and group_name_c=?";
	    statement = conn.prepareStatement(sql);
	    statement.setLong(1, getCustomerID());
	    statement.setString(2, name);
	    resultSet = statement.executeQuery();
	    if (!resultSet.next())
		return null;
	    long id = resultSet.getLong("group_id_c");
	    Group<AgentInfo> group = new Group<AgentInfo>();
	    group.setId(id);
	    return group;
	} finally {
	    DBUtils.close(null, statement, null);
	}
    }
}
