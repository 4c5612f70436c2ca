/*
 * Reads dashboard and report statistics, mostly counts of tickets grouped by group, category,
 * user, priority, status or day, and sums of comment time spent. Each method that queries opens
 * its own connection, builds SQL in a StringBuilder with numeric ids written into the text and
 * timestamps bound as parameters, maps the rows into count objects or date-keyed maps, and closes
 * everything through DBUtils.close in a finally block. An SQLException is logged and the method
 * returns what it has built so far; getTicketByStatus returns null instead.
 * getTicketPeriodChartData lets the ticket searcher from DaoManager extend its query and then
 * binds parameters at positions that depend on the scope. getTicketByStatus runs a status query
 * and an overdue query and merges them in buildStatusList, and the only state shared between calls
 * is the static logger.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.fentenia.data.ClientByCustomer;
import com.fentenia.data.ClientWithTicket;
import com.fentenia.data.Customer;
import com.fentenia.data.DataSeries;
import com.fentenia.data.DataSeries.Scope;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.Period;
import com.fentenia.data.Period.AbsolutePeriod;
import com.fentenia.data.Period.RelativePeriod;
import com.fentenia.data.Ticket.Property;
import com.fentenia.data.TicketByCategory;
import com.fentenia.data.TicketByCustomer;
import com.fentenia.data.TicketByGroup;
import com.fentenia.data.TicketByPriority;
import com.fentenia.data.TicketByStatus;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TimeSpentReportSetting;
import com.fentenia.data.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class DashboardDao extends Dao4Customer {
	
	/**
	 * Shared by all instances; every caught SQLException is logged here with an empty message and
	 * its stack trace.
	 */
	static Log _logger = LogFactory.getLog(DashboardDao.class);

	/**
	 * The customer id is held by the superclass, and getCustomerID writes it into the SQL of the
	 * queries that are scoped to one customer.
	 */
	public DashboardDao(long customerID) {
		super(customerID);
	}
	
	/**
	 * Counts tickets per group of this customer by joining each group to its member users and to
	 * those users' tickets, so a ticket counts once for every group its user belongs to. The
	 * creation-time filter applies only when both bounds are positive and startTime < endTime, and
	 * both bounds are exclusive; e.g. startTime 0 gives counts over all time.
	 */
	public List<TicketByGroup> getTicketByGroup(long startTime, long endTime) {
		List<TicketByGroup> tiByGroups = new ArrayList<TicketByGroup>();
		
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
				
		try {
			
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(t.ID_C) AS CNT, g.ID_C AS GID, g.NAME_C FROM fm_group g ")
			 .append("LEFT JOIN fm_user_group ug ON ug.GROUP_ID_C=g.ID_C ")
			 .append("LEFT JOIN fm_ticket t ON t.USER_id_C=ug.USER_id_C ");
			boolean start = false;
			if(startTime > 0 && endTime > 0 && startTime < endTime) {
				start = true;
				// These conditions land in the ON clause of the ticket LEFT JOIN, before WHERE, so
				// a group with no tickets in the window still yields a row, with a count of 0
				// because COUNT skips NULL ids.
				sb.append(" AND t.CREATE_DATE_C>? AND t.CREATE_DATE_C<? ");
			}
			sb.append("WHERE g.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" GROUP BY g.NAME_C, g.ID_C");
			
			sta = conn.prepareStatement(sb.toString());
	
			// Binding uses the same flag that added the two placeholders, which keeps the SQL text
			// and the parameters in step.
			if(start) {
				sta.setTimestamp(1, new Timestamp(startTime));
				sta.setTimestamp(2, new Timestamp(endTime));
			}
			
			rs = sta.executeQuery();
			
			while(rs.next()) {
				TicketByGroup t = new TicketByGroup();
				t.setNumber(rs.getInt("CNT"));
				long gid = rs.getLong("GID");
				// getLong returns 0 for SQL NULL, so a row without a positive group id is still
				// added, only with no Group set.
				if(gid>0) {
					Group g = new Group();
					g.setID(gid);
					g.setName(rs.getString("NAME_C"));
					t.setGroup(g);
				}
				
				tiByGroups.add(t);
			}
		
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return tiByGroups;
	}
	
	/**
	 * Counts non-marked tickets (MARK_C 0) per category of this customer with one query, then
	 * counts the customer's tickets whose CATEGORY_ID_C is 0 or negative with a second query on
	 * the same connection and appends them as one extra entry.
	 */
	public List<TicketByCategory> getTicketByCategory() {
		List<TicketByCategory> tiByCategories = new ArrayList<TicketByCategory>();
		
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(t.ID_C) AS CNT, c.id_c, c.CATEGORY_C FROM fm_category c ")
			  .append("LEFT JOIN fm_ticket t ON c.ID_C=t.CATEGORY_ID_C ")
			  .append("WHERE c.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND t.MARK_C=").append(0);
			sb.append(" GROUP BY c.id_c, c.CATEGORY_C");			
			sta = conn.prepareStatement(sb.toString());
			
			rs = sta.executeQuery();
			// Holds the count from the second query and stays 0 if that query returns no row.
			int total = 0;
			while(rs.next()) {
				int num = rs.getInt("CNT");
			
				TicketByCategory t = new TicketByCategory();
				t.setNumber(num);
				
				t.setCategoryId(rs.getLong("id_c"));
				t.setCategory(rs.getString("CATEGORY_C"));
				
				tiByCategories.add(t);				
			}
			
			// The first statement is closed before sta is reused, because the finally block only
			// closes the statement assigned last.
			sta.close();
			
			
			//count tickets without a category
			sb = new StringBuilder();
			sb.append("SELECT COUNT(t.ID_C) AS CNT FROM fm_ticket t WHERE t.CUSTOMER_ID_C=")
			  .append(this.getCustomerID());
			sb.append(" AND t.CATEGORY_ID_C<=0");
			sb.append(" AND t.MARK_C=").append(0);
			sta=conn.prepareStatement(sb.toString());
			rs = sta.executeQuery();			
			// A COUNT without GROUP BY returns one row, and only the first row is read.
			while(rs.next()) {
				total = rs.getInt("CNT");
				break;
			}
			
			// The extra entry uses category id -1 and is left out when no ticket lacks a category;
			// e.g. a total of 0 adds nothing.
			if(total > 0) {
				TicketByCategory t = new TicketByCategory();
				t.setNumber(total);
				t.setCategory("UnCategorized");
				t.setCategoryId(-1);
				tiByCategories.add(t);
			}
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return tiByCategories;
	}
	
	/**
	 * Uses the customerID argument rather than this DAO's customer id. Counts tickets with
	 * STATUS_C 0 per user of that customer, joining on both user id and customer id so that a
	 * user's tickets under another customer are left out, and orders by count descending.
	 */
	public List<ClientWithTicket> getClientWithTicket(long customerID) {
		List<ClientWithTicket> cls = new ArrayList<ClientWithTicket>();
		
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("COUNT(t.ID_C) AS CNT, u.id_c, u.NAME_C FROM fm_ticket t ")
			.append("INNER JOIN user_t u ON (u.id_c=t.user_id_c AND u.CUSTOMER_ID_C=t.CUSTOMER_ID_C) ")
			.append("WHERE u.CUSTOMER_ID_C=");
			sb.append(customerID).append(" AND t.STATUS_C=0");
			sb.append(" GROUP BY u.id_c, u.NAME_C ORDER BY CNT DESC");
			
			SQL sql = SQL.getInstance();
			// The query is wrapped by the SQL helper's paging method with arguments 0 and 10, the
			// same top-list call used by getTicketByCustomer, getClientByCustomer and
			// getTimeSpent.
			String sqlStr = sql.getPagingSQL(sb.toString(), 0, 10);
			
			sta = conn.prepareStatement(sqlStr);
			
			rs = sta.executeQuery();
			
			while(rs.next()) {				

				int num = rs.getInt("CNT");
				ClientWithTicket c = new ClientWithTicket();
				c.setNumber(num);
				
				User u = new User();
				u.setId(rs.getLong("id_c"));
				u.setName(rs.getString("NAME_C"));
				c.setClient(u);
				
				cls.add(c);
			}
					
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return cls;
	}
	
	/**
	 * Counts the given user's tickets of this customer with STATUS_C 0 and MARK_C 0; it returns 0
	 * when there are none or when the query fails.
	 */
	public int getUserOpenTicketNum(long userID) {
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		int num = 0;		
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(t.ID_C) AS CNT FROM fm_ticket t WHERE t.USER_id_C=");
			sb.append(userID);
			sb.append(" AND t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND t.STATUS_C=0");		 
			sb.append(" AND t.MARK_C=0");
			conn = getConnection();
			sta = conn.prepareStatement(sb.toString());
			
			rs = sta.executeQuery();
			
			
			while(rs.next()) {
				num = rs.getInt("CNT");
				break;
			}
				
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return num;		
	}
	
	/**
	 * Builds a per-day ticket count for a chart. The query head goes into sb and the WHERE tail
	 * into sb2, because the ticket searcher takes both builders to add the series' conditions; the
	 * two are joined only after the chosen case has run. The scope decides what a day counts, date
	 * columns go through getConvertTzField with the user's and the server's offsets, and the
	 * period sets the window. u must not be null, since its time zone is read first.
	 */
	public Map<Date, Integer> getTicketPeriodChartData(DataSeries d, Period period, User u) {
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		
		Map<Date, Integer> tnum = new HashMap<Date, Integer>();
		
		try {
			StringBuilder sb = new StringBuilder();
			
			conn = getConnection();
			
			StringBuilder sb2 = new StringBuilder();
			Map<Integer, Object> params=null;
			DataSeries.Scope s = d.getScope();
			TicketSearchCondition tsc = new TicketSearchCondition();			
			tsc.setConditions(d.getConditions());
			
			String toTz = null;
			String fromTz = null;
			// Without a user time zone, both offsets stay null and are passed to getConvertTzField
			// as such. The offsets are those in force now, daylight saving included.
			if(u.getTimezoneID()!=null) {
				toTz = this.getTzInHour(TimeZone.getDefault());
				fromTz = this.getTzInHour(TimeZone.getTimeZone(u.getTimezoneID()));
			}
			
			// Each scope yields the columns CNT and CD, the count and the date it belongs to,
			// which the loop after the query reads.
			switch(s) {
			case ALL:
				// ALL gives a running total. t1 holds each distinct creation date in the window,
				// and every ticket created before the day after that date counts toward it, from
				// the first ticket on and not only from the window start. E.g. 2 tickets created
				// on the 1st and 3 on the 2nd map the 1st to 2 and the 2nd to 5.
				sb.append("SELECT COUNT(t.ID_C) AS CNT, t1.D AS CD FROM fm_ticket t, (");
				sb.append("SELECT DISTINCT CAST(").append(SQL.getInstance().getConvertTzField("ticket.CREATE_DATE_C", fromTz, toTz));
				sb.append(" AS DATE) AS D FROM fm_ticket ticket ");
				sb.append("WHERE ticket.CUSTOMER_ID_C=").append(this.getCustomerID());
				// These two placeholders come before any that the searcher adds, which is why the
				// binding below shifts the condition indexes by 2 for this scope.
				sb.append(" AND ticket.CREATE_DATE_C>=? AND ticket.CREATE_DATE_C<=?");
				sb.append(") t1 ");
				
				sb2.append(" WHERE CAST(").append(SQL.getInstance().getConvertTzField("t.CREATE_DATE_C", fromTz, toTz));
				sb2.append(" AS DATE)<CAST(").append(SQL.getInstance().getConvertTzField("t1.D+1", fromTz, toTz)).append(" AS DATE) ");
				
				// The returned map holds placeholder index to value for the search conditions. The
				// period timestamps sit before them in the text and are bound at 1 and 2.
				params=DaoManager.getInstance().getTicketDao(this.getCustomerID()).getTicketSearcher().appendSearchCondition(tsc, sb, sb2, u);
				
				sb2.append(" AND t.CUSTOMER_ID_C=").append(this.getCustomerID());
				sb2.append(" AND t.MARK_C=").append(0);
				sb2.append(" GROUP BY t1.D ");
				break;
				
			case UNCLOSED:
				// UNCLOSED repeats the ALL running total but drops tickets with STATUS_C 3, both
				// from the dates in t1 and from the counted tickets.
				sb.append("SELECT COUNT(t.ID_C) AS CNT, t1.D AS CD FROM fm_ticket t, (");
				sb.append("SELECT DISTINCT CAST(").append(SQL.getInstance().getConvertTzField("ticket.CREATE_DATE_C", fromTz, toTz));
				sb.append(" AS DATE) AS D FROM fm_ticket ticket ");
				sb.append("WHERE ticket.CUSTOMER_ID_C=").append(this.getCustomerID());
				sb.append(" AND ticket.STATUS_C<>").append(3);
				sb.append(" AND ticket.CREATE_DATE_C>=? AND ticket.CREATE_DATE_C<=?");
				sb.append(") t1 ");
				
				sb2.append(" WHERE CAST(").append(SQL.getInstance().getConvertTzField("t.CREATE_DATE_C", fromTz, toTz));
				sb2.append(" AS DATE)<CAST(").append(SQL.getInstance().getConvertTzField("t1.D+1", fromTz, toTz)).append(" AS DATE) ");
								
				params=DaoManager.getInstance().getTicketDao(this.getCustomerID()).getTicketSearcher().appendSearchCondition(tsc, sb, sb2, u);
				
				sb2.append(" AND t.CUSTOMER_ID_C=").append(this.getCustomerID());
				sb2.append(" AND t.STATUS_C<>").append(3);
				sb2.append(" AND t.MARK_C=").append(0);
				sb2.append(" GROUP BY t1.D ");
				break;
				
			case CREATED:
				// CREATED counts tickets per converted creation date, with the window placeholders
				// placed after the search conditions at the end of the tail.
				sb.append("SELECT COUNT(t.ID_C) AS CNT, CAST(").append(SQL.getInstance().getConvertTzField("t.CREATE_DATE_C", fromTz, toTz)).append(" AS DATE) AS CD FROM fm_ticket t");
				sb2.append(" WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());

				params=DaoManager.getInstance().getTicketDao(this.getCustomerID()).getTicketSearcher().appendSearchCondition(tsc, sb, sb2, u);
				
				sb2.append(" AND t.CREATE_DATE_C>=? AND t.CREATE_DATE_C<=?");
				sb2.append(" AND t.MARK_C=").append(0);
				sb2.append(" GROUP BY CD ORDER BY CD DESC");
				break;
				
			case OPEN:
			case CLOSED:
			case ON_HOLD:
			case RESOLVED:
				// For these four scopes, a day counts each ticket whose latest history row with
				// the scope's status falls on that day. The innermost query finds that latest date
				// per ticket, the middle one turns it into the converted date MD, and the outer
				// query counts distinct tickets per MD within the window.
				sb.append("SELECT COUNT(DISTINCT(t.ID_C)) AS CNT, FMM.MD AS CD FROM fm_ticket t INNER JOIN (");
				sb.append("SELECT h.TICKET_ID_C, CAST(").append(SQL.getInstance().getConvertTzField("h.date_c", fromTz, toTz)).append(" as date) as MD from fm_ticket_history h inner join(");
				sb.append("SELECT h.TICKET_ID_C, MAX(h.DATE_C) AS MD FROM fm_ticket_history h ");
				// statusCodeOf turns the scope into the numeric status written into the SQL; e.g.
				// RESOLVED gives 2.
				sb.append(" WHERE h.customer_id_c=").append(this.getCustomerID())				
				.append(" and h.status_c=").append(this.statusCodeOf(d.getScope()));
				sb.append(" and h.PROPERTY_C=").append(Property.STATUS.getID());
				sb.append(" GROUP BY h.TICKET_ID_C");
				sb.append(") SM on (SM.MD=h.DATE_C AND SM.TICKET_ID_C=h.TICKET_ID_C) ");					
				sb.append(" where h.STATUS_C=").append(this.statusCodeOf(d.getScope()));
				sb.append(") FMM ON t.ID_C=FMM.TICKET_ID_C ");
				
				sb2.append(" WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());

				params=DaoManager.getInstance().getTicketDao(this.getCustomerID()).getTicketSearcher().appendSearchCondition(tsc, sb, sb2, u);
				
				// FMM.MD is already a date, and it is compared here with the two timestamps bound
				// last.
				sb2.append(" AND FMM.MD>=? AND FMM.MD<=?");
				sb2.append(" AND t.MARK_C=").append(0);
				sb2.append(" GROUP BY CD ORDER BY CD DESC");
				
				break;
				
			case ASSIGNED:				
				// ASSIGNED counts distinct tickets per converted date of every history row for the
				// assigned-to property, so a ticket assigned on two days counts on both days.
				sb.append("SELECT COUNT(DISTINCT(t.ID_C)) AS CNT, FMM.MD AS CD FROM fm_ticket t INNER JOIN (");
				sb.append("SELECT h.TICKET_ID_C, cast(").append(SQL.getInstance().getConvertTzField("h.DATE_C", fromTz, toTz)).append(" as date) AS MD FROM fm_ticket_history h ");
				sb.append("WHERE h.PROPERTY_C=").append(Property.ASSIGNED_TO.getID());
				sb.append(") FMM ON t.ID_C=FMM.TICKET_ID_C ");
				
				sb2.append(" WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());

				params=DaoManager.getInstance().getTicketDao(this.getCustomerID()).getTicketSearcher().appendSearchCondition(tsc, sb, sb2, u);

				sb2.append(" AND FMM.MD>=? AND FMM.MD<=?");
				sb2.append(" AND t.MARK_C=").append(0);
				sb2.append(" GROUP BY CD ORDER BY CD DESC");
				
				break;
				
			case OVER_DUE:
				String cd = "";
				// cd is the due date plus one day, written in MySQL's ADDDATE form or as +1 for
				// other databases; it serves as the grouping date, as the history cut-off and as
				// the window value.
				if(SQL.isMySQLDatabase()) {
					cd = "ADDDATE(t.DUE_DATE_C, INTERVAL 1 DAY) ";
				} else {
					cd = "t.DUE_DATE_C+1 ";
				}
				
				sb.append("SELECT COUNT(DISTINCT t.ID_C) AS CNT, CAST(").append(cd).append(" AS DATE) AS CD FROM fm_ticket t INNER JOIN (");
				// FM finds, for each ticket with a due date, the latest history date at or before
				// one day after the due date. The outer join then picks that history row so that
				// its status can be tested.
				sb.append("SELECT DISTINCT t.ID_C, t.DUE_DATE_C, MAX(h.DATE_C) AS MD FROM fm_ticket t INNER JOIN fm_ticket_history h ON (t.ID_C=h.TICKET_ID_C) ");
				sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
				sb.append(" AND t.DUE_DATE_C IS NOT NULL AND h.DATE_C<=").append(cd);
				sb.append("GROUP BY t.ID_C, t.DUE_DATE_C");
				sb.append(") FM ON t.ID_C=FM.ID_C INNER JOIN fm_ticket_history h ON (h.DATE_C=FM.MD AND h.TICKET_ID_C=t.ID_C) ");

				sb2.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());

				params=DaoManager.getInstance().getTicketDao(this.getCustomerID()).getTicketSearcher().appendSearchCondition(tsc, sb, sb2, u);
				
				// A ticket counts as overdue on its due date plus one when the status of that
				// history row is neither 2 nor 3; e.g. a ticket due on the 5th whose last history
				// row up to the 6th left status 0 counts on the 6th.
				sb2.append(" AND h.STATUS_C<>2 AND h.STATUS_C<>3 ");
				sb2.append(" AND ").append(cd).append(">=? AND ").append(cd).append("<=?");
				sb2.append(" AND t.MARK_C=").append(0);
				sb2.append(" GROUP BY CD ORDER BY CD DESC");
				
				break;
			
			default:
				break;
			}
			
			sb.append(sb2);
			sta = conn.prepareStatement(sb.toString());
			
			// Search-condition parameters are bound by the index the searcher chose. Example: with
			// two conditions, they take indexes 1 and 2, and the period start and end take 3 and
			// 4. In ALL and UNCLOSED the period placeholders come first, so the conditions shift
			// by 2 and the period takes 1 and 2.
			int off = (s==Scope.ALL || s==Scope.UNCLOSED) ? 2 : 0;
			// Relies on the searcher numbering its conditions from 1 with no gaps, so that
			// params.size()+1 is the index right after the last condition.
			int pi = (off==2) ? 1 : params.size()+1;
			Iterator pit = params.entrySet().iterator();
			while(pit.hasNext()) {
				Entry e = (Entry) pit.next();
				// Keys are cast to Integer, so the searcher's map must hold Integer keys; each
				// value is bound with setObject, and the driver chooses its SQL type.
				sta.setObject((Integer)e.getKey()+off, e.getValue());
			}
			
			// st and et fill the first two placeholders in ALL and UNCLOSED, where they sit in the
			// t1 subquery, and the last two placeholders in the other scopes.
			long st=0;
			long et=0;
			// The absolute window starts at from and ends at the start of the day after to, so the
			// whole last day is in range; e.g. from the 1st 00:00 to the 7th 00:00 gives an upper
			// bound of the 8th 00:00.
			if(period instanceof AbsolutePeriod) {					

				st = ((AbsolutePeriod)period).getFrom().getTime();
				//add one day:
				et = ((AbsolutePeriod)period).getTo().getTime()+(1000*3600*24);
				
				sta.setTimestamp(pi, new Timestamp(st));
				sta.setTimestamp(pi+1, new Timestamp(et));
			} else if(period instanceof RelativePeriod) {
				// The relative window runs from now minus days-1 days up to now, so days 7 starts
				// six days ago at the current time of day rather than at midnight.
				st = DateUtils.addDays(new Date(), 1-((RelativePeriod)period).getDays()).getTime();
				et = Calendar.getInstance().getTime().getTime();
				sta.setTimestamp(pi, new Timestamp(st));
				sta.setTimestamp(pi+1, new Timestamp(et));
			}

			rs = sta.executeQuery();
			
			
			// Each row becomes one entry keyed by its date. Grouping keeps the dates unique, and
			// the HashMap gives no order, so a caller that needs the dates in order must sort
			// them.
			while(rs.next()) {
				int count = rs.getInt("CNT");		
				Date date = rs.getDate("CD");
				
				tnum.put(date, count);
			}
					
			Iterator it=tnum.entrySet().iterator();
			while(it.hasNext()) {
				Entry m=(Entry) it.next();				
			}
			
		} catch (SQLException e1) {
			_logger.error("", e1);			 
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return tnum;
	}
	
	/**
	 * Only the four status-history scopes are mapped; any other scope gives -1.
	 */
	private long statusCodeOf(Scope s) {
		switch(s) {
		case OPEN: return 0;
		case CLOSED: return 3;
		case RESOLVED: return 2;
		case ON_HOLD: return 1;
		}
		
		return -1;
	}
	
	/**
	 * Counts tickets with MARK_C 0 for every customer with an id above 0, not just this DAO's
	 * customer, ordered by count descending and cut to the top list by the paging call.
	 */
	public List<TicketByCustomer> getTicketByCustomer() {
		List<TicketByCustomer> tcs = new ArrayList<TicketByCustomer>();
		
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		try {			
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("COUNT(t.ID_C) AS CNT, c.CUSTOMER_ID_C AS CID, c.CUSTOMER_NAME_C AS CNAME FROM fm_ticket t ")
			  .append("RIGHT JOIN customer_t c ON t.CUSTOMER_ID_C=c.CUSTOMER_ID_C ")
			  .append("WHERE c.CUSTOMER_ID_C>0 and t.mark_c=").append(0).append(" ")
			  .append("GROUP BY CID, CNAME ORDER BY CNT DESC");
			
			SQL sql = SQL.getInstance();
			String sqlStr = sql.getPagingSQL(sb.toString(), 0, 10);
			
			sta = conn.prepareStatement(sqlStr);
			
			rs = sta.executeQuery();
			
			while(rs.next()) {
				TicketByCustomer t = new TicketByCustomer();
				t.setNumber(rs.getInt("CNT"));
				
				//Set customer:
				Customer c = new Customer();
				c.setId(rs.getLong("CID"));
				c.setName(rs.getString("CNAME"));				
				t.setCustomer(c);
				
				tcs.add(t);
			}
						
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return tcs;
	}
	
	/**
	 * Counts users per customer across all customers with an id above 0. The RIGHT JOIN keeps a
	 * customer without users, whose count is 0 because COUNT skips the NULL user ids.
	 */
	public List<ClientByCustomer> getClientByCustomer() {
		List<ClientByCustomer> tcs = new ArrayList<ClientByCustomer>();
		
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("COUNT(u.id_c) AS CNT, c.CUSTOMER_ID_C AS CID, c.CUSTOMER_NAME_C AS CNAME FROM user_t u ")
			  .append("RIGHT JOIN customer_t c ON c.CUSTOMER_ID_C=u.CUSTOMER_ID_C ")
			  .append("WHERE c.CUSTOMER_ID_C>0 ")
			  .append("GROUP BY CID, CNAME ORDER BY CNT DESC");
					
			SQL sql = SQL.getInstance();
			String sqlStr = sql.getPagingSQL(sb.toString(), 0, 10);
			sta = conn.prepareStatement(sqlStr);
			
			rs = sta.executeQuery();
			
			while(rs.next()) {
				ClientByCustomer cc = new ClientByCustomer();
				cc.setNumber(rs.getInt("CNT"));
				
				Customer c = new Customer();
				c.setId(rs.getLong("CID"));
				c.setName(rs.getString("CNAME"));
				cc.setCustomer(c);
				
				tcs.add(cc);
			}
					
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return tcs;		
	}
	
	/**
	 * Turns the priorityTicket map into a list with one entry per priority, in the HashMap's
	 * iteration order, which is not sorted.
	 */
	public List<TicketByPriority> getTicketByPriority(Map<String, String> param) {
		
		Map<Short, Integer> pts = this.priorityTicket(param);
		
		List<TicketByPriority> res = new ArrayList<TicketByPriority>();
		
		Iterator it = pts.entrySet().iterator();
		while(it.hasNext()) {
			Entry<Short, Integer> en = (Entry<Short, Integer>) it.next();
			TicketByPriority tp = new TicketByPriority();
			tp.setNumber(en.getValue());
			tp.setPriority(en.getKey());
			
			res.add(tp);
		}
		
		return res;
	}
	
	
	/**
	 * Counts non-marked tickets of this customer per priority, optionally within a creation window
	 * given as epoch milliseconds under the keys starttime and endtime; both bounds are exclusive.
	 */
	public Map<Short, Integer> priorityTicket(Map<String, String> param) {
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		Map<Short, Integer> pts = new HashMap<Short, Integer>();
		
		// Priorities 0 to 3 start at 0 so they appear even with no tickets. The query rows
		// overwrite them, and any other priority value found is added as a new key.
		pts.put((short) 0, 0);
		pts.put((short) 1, 0);
		pts.put((short) 2, 0);
		pts.put((short) 3, 0);
		
		try {
			
			StringBuilder sb = new StringBuilder();
			conn = getConnection();
			sb.append("SELECT COUNT(t.ID_C) AS CNT, t.PRIORITY_C FROM fm_ticket t ");
			sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
			
			long st = 0;
			long et = 0;
			
			if(param!=null && param.get("starttime")!=null && param.get("endtime")!=null) {
				// Long.parseLong throws NumberFormatException for text that is not a number, and
				// that exception is not caught here, though the finally block still runs.
				st=Long.parseLong(param.get("starttime"));
				et = Long.parseLong(param.get("endtime"));
				sb.append(" AND t.CREATE_DATE_C>? AND t.CREATE_DATE_C<?");
			}
			sb.append(" AND t.MARK_C=").append(0);
			sb.append(" GROUP BY t.PRIORITY_C ORDER BY t.PRIORITY_C");
			
			sta = conn.prepareStatement(sb.toString());
			if(st != 0  && et != 0) {
				sta.setTimestamp(1, new Timestamp(st));
				sta.setTimestamp(2, new Timestamp(et));
			}
			
			rs = sta.executeQuery();
			
			while(rs.next()) {
				int num = rs.getInt("CNT");
				short pty = rs.getShort("PRIORITY_C");
				
				pts.put(pty, num);
			}
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return pts;
	}
	
	/**
	 * Counts non-marked tickets of this customer per status, seeded with statuses 0 to 3 at 0 in
	 * the same way as priorityTicket. today limits the count to tickets created on the database's
	 * current date, and a non-null user limits it to tickets whose user id is that user's.
	 */
	public Map<Short, Integer> statusTicket(boolean today, User u) {
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		Map<Short, Integer> pts = new HashMap<Short, Integer>();
		pts.put((short) 0, 0);
		pts.put((short) 1, 0);
		pts.put((short) 2, 0);
		pts.put((short) 3, 0);
		try {
			conn=getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select count(id_c) as cnt, status_c from fm_ticket where customer_id_c=").append(this.getCustomerID());
			sb.append(" and mark_c=").append(0);
			if(today) {
				sb.append(" and cast(create_date_c as date)=cast(current_date as date)");
			}
			if(u!=null) {
				sb.append(" and user_id_c=").append(u.getId());
			}
			sb.append(" group by status_c");
			
			sta = conn.prepareStatement(sb.toString());
			rs=sta.executeQuery();
			while(rs.next()) {
				short status = rs.getShort("status_c");
				int num = rs.getInt("cnt");
				pts.put(status, num);
			}
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return pts;
	}
	
	/**
	 * Counts the tickets created today per status, for all users of this customer.
	 */
	public Map<Short, Integer> todayTicket() {
		return this.statusTicket(true, null);
	}
	
	/**
	 * Counts non-marked tickets of this customer that have a due date and a status other than 2 or
	 * 3. With today set it counts those due on the database's current date, otherwise those due
	 * before it, and a non-null user limits the count to that user's tickets.
	 */
	public int overdueTicket(boolean today, User u) {
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		int num = 0;
		
		try {
			conn=getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select count(id_c) as cnt from fm_ticket where customer_id_c=").append(this.getCustomerID());
			sb.append(" and mark_c=").append(0);
			sb.append(" and status_c<>").append(2).append(" and status_c<>").append(3);
			if(today) {
				sb.append(" and due_date_c is not null and cast(due_date_c as date)=cast(CURRENT_DATE as date)");
			} else {
				sb.append(" and due_date_c is not null and cast(due_date_c as date)<cast(current_date as date)");
			}
			
			if(u!=null) {
				sb.append(" and user_id_c=").append(u.getId());
			}
			
			sta=conn.prepareStatement(sb.toString());
			
			rs=sta.executeQuery();
			while(rs.next()) {
				num=rs.getInt("cnt");
				break;
			}		
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return num;
	}
	
	/**
	 * condition selects the grouping and must be by_type, by_group, by_technician, by_priority or
	 * by_category. Any other value returns null before a query runs, and a failed query also
	 * returns null. Both result sets stay open on the same connection while buildStatusList reads
	 * them.
	 */
	public List<TicketByStatus> getTicketByStatus(String condition) {
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		PreparedStatement sta2 = null;
		ResultSet rs2 = null;
		
		try {
			conn = getConnection();
			StringBuilder sb = this.statusSql(condition);
			// Returning here still runs the finally block, so the connection opened above is
			// closed.
			if(sb == null) {
				return null;
			}
			
			StringBuilder sbdue = this.overdueSql(condition);
			if(sbdue == null) {
				return null;
			}
			sta = conn.prepareStatement(sb.toString());
			
			rs = sta.executeQuery();
			
			sta2 = conn.prepareStatement(sbdue.toString());
			
			rs2 = sta2.executeQuery();
			
			return this.buildStatusList(rs, rs2, condition);
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
			// rs2 and its statement are closed on their own because only one statement and result
			// set are passed with the connection above.
			DBUtils.close(null, sta2, rs2);
		}
		
		return null;
	}
	
	/**
	 * Merges the status rows with the overdue rows into one TicketByStatus per key. From the
	 * status rows only statuses 0 and 1 are kept, as the open and on-hold counts, and other
	 * statuses are read and dropped. An overdue row is attached only when its key already came
	 * from the status rows, and an unknown type gives an empty list.
	 */
	private List<TicketByStatus> buildStatusList(ResultSet rs, ResultSet rs2, String type) throws SQLException {

		List<TicketByStatus> res = new ArrayList<TicketByStatus>();

		// by_type keys the entries by the TYPE_C id; the inner join to the type table gives every
		// row a type name.
		if("by_type".equals(type)) {
			Map<Long, TicketByStatus> m = new HashMap<Long, TicketByStatus>();
			while(rs.next()) {
				short status = rs.getShort("STATUS_C");
				long key = rs.getLong("TYPE_C");
				
				TicketByStatus ts = m.get(key);
				if(ts==null) {
					ts=new TicketByStatus();
					ts.setKey(rs.getString("NAME_C"));
					ts.setKeyID(rs.getLong("TYPE_C"));
					m.put(rs.getLong("TYPE_C"),ts);
				}
				
				ts.setType("by_type");
				
				switch(status) {
				case 0:
					ts.setNumberOpen(rs.getInt("CNT"));
					break;
				case 1:
					ts.setNumberOnHold(rs.getInt("CNT"));
					break;
				}		
				
			}
			
			//set over due tickets:			
			while(rs2.next()) {
				long key = rs2.getLong("TYPE_C");				
				TicketByStatus ts = m.get(key);
				if(ts!=null) {
					ts.setNumberOverDue(rs2.getInt("CNT"));
				}
			}
			
			res.addAll(m.values());
			
		} else if("by_group".equals(type)) {
			// Rows with a NULL group name, meaning tickets with no matching group under the LEFT
			// JOIN, are summed into these counters instead of going into the map.
			int unopen = 0, unonhold=0, unoverdue=0;
			// Entries are keyed by group name, and the overdue rows are matched by name as well.
			Map<String, TicketByStatus> m = new HashMap<String, TicketByStatus>();
			while(rs.next()) {
				String key = rs.getString("NAME_C");
				if(key == null) {					
					short status = rs.getShort("STATUS_C");
					if(status == 0) {
						unopen+=rs.getInt("CNT");
					} else if(status == 1) {
						unonhold+=rs.getInt("CNT");
					}
					continue;
				}
				
				TicketByStatus ts = m.get(key);
				
				if(ts==null) {
					ts=new TicketByStatus();
					ts.setKey(key);
					if(key!=null)
					ts.setKeyID(rs.getLong("ID_C"));
					m.put(key,ts);
				}
				
				ts.setType("by_group");
				short status = rs.getShort("STATUS_C");
				switch(status) {
				case 0:
					ts.setNumberOpen(rs.getInt("CNT"));
					break;
				case 1:
					ts.setNumberOnHold(rs.getInt("CNT"));
					break;
				}		
				
			}
			
			//set over due tickets:			
			while(rs2.next()) {
				String key = rs2.getString("NAME_C");
				if(key == null) {
					unoverdue+=rs2.getInt("CNT");
					continue;
				}
				TicketByStatus ts = m.get(key);
				if(ts!=null) {
					ts.setNumberOverDue(rs2.getInt("CNT"));
				}
			}
			res.addAll(m.values());
			
			// The entry for tickets without a group is always added, even when all its counts are
			// 0, and it carries key id -1 and no key name.
			TicketByStatus no = new TicketByStatus();
			no.setType("by_group");

			no.setNumberOpen(unopen);
			no.setNumberOnHold(unonhold);
			no.setNumberOverDue(unoverdue);
			no.setKeyID(-1);
			
			res.add(no);
		} else if("by_technician".equals(type)) {
			// Unassigned tickets give a NULL user name in both queries and are summed into these
			// counters.
			int unopen = 0, unonhold=0, unoverdue=0;
			Map<String, TicketByStatus> m = new HashMap<String, TicketByStatus>();
			while(rs.next()) {
				String key = rs.getString("name_c");
				if(key == null) {					
					short status = rs.getShort("STATUS_C");
					if(status == 0) {
						unopen+=rs.getInt("CNT");
					} else if(status == 1) {
						unonhold+=rs.getInt("CNT");
					}
					continue;
				}
				
				TicketByStatus ts = m.get(key);
				
				if(ts==null) {
					ts=new TicketByStatus();
					ts.setKey(key);
					// The key id is the user id, which statusSql exposes under the alias
					// assign_to_c.
					ts.setKeyID(rs.getLong("assign_to_c"));
					m.put(key,ts);
				}
				
				ts.setType("by_technician");
				short status = rs.getShort("STATUS_C");
				switch(status) {
				case 0:
					ts.setNumberOpen(rs.getInt("CNT"));
					break;
				case 1:
					ts.setNumberOnHold(rs.getInt("CNT"));
					break;
				}		
				
			}
			
			//set over due tickets:			
			while(rs2.next()) {
				// overdueSql puts the user's name, not the id, under the alias assign_to_c, so
				// this lookup matches the name keys of the map.
				String key = rs2.getString("assign_to_c");
				if(key == null) {
					unoverdue+=rs2.getInt("CNT");
					continue;
				}
				TicketByStatus ts = m.get(key);
				if(ts!=null) {
					ts.setNumberOverDue(rs2.getInt("CNT"));
				}
			}
			res.addAll(m.values());
			
			// Unlike the by_group entry, this extra entry sets no key id.
			TicketByStatus no = new TicketByStatus();
			no.setType("by_technician");

			no.setNumberOpen(unopen);
			no.setNumberOnHold(unonhold);
			no.setNumberOverDue(unoverdue);			
			
			res.add(no);
			
		}
		else if("by_priority".equals(type)) {
			// by_priority needs no extra entry, because a NULL priority reads as 0 and lands under
			// key 0; the key name is the number as text, e.g. 2 becomes "2".
			Map<Short, TicketByStatus> m = new HashMap<Short, TicketByStatus>();
			while(rs.next()) {
				short key = rs.getShort("PRIORITY_C");
				TicketByStatus ts = m.get(key);
				if(ts==null) {
					ts=new TicketByStatus();
					ts.setKey(key+"");
					ts.setKeyID(rs.getShort("PRIORITY_C"));
					m.put(rs.getShort("PRIORITY_C"),ts);
				}
				
				ts.setType("by_priority");
				short status = rs.getShort("STATUS_C");
				switch(status) {
				case 0:
					ts.setNumberOpen(rs.getInt("CNT"));
					break;
				case 1:
					ts.setNumberOnHold(rs.getInt("CNT"));
					break;
				}		
				
			}
			
			//set over due tickets:			
			while(rs2.next()) {
				short key = rs2.getShort("PRIORITY_C");
				TicketByStatus ts = m.get(key);
				if(ts!=null) {
					ts.setNumberOverDue(rs2.getInt("CNT"));
				}
			}
			
			res.addAll(m.values());			
		} else if("by_category".equals(type)) {
			// uncnum, uncnum2 and uncnum3 collect the open, on-hold and overdue counts of tickets
			// whose category name is NULL under the LEFT JOIN.
			int uncnum=0, uncnum2=0, uncnum3=0;
			Map<String, TicketByStatus> m = new HashMap<String, TicketByStatus>();
			while(rs.next()) {
				String key = rs.getString("CATEGORY_C");
				if(key == null) {
					short status = rs.getShort("STATUS_C");
					if(status == 0) {
						uncnum+=rs.getInt("CNT");
					} else if(status == 1) {
						uncnum2+=rs.getInt("CNT");
					}
					continue;
				}
				
				TicketByStatus ts = m.get(key);
				if(ts==null) {
					ts=new TicketByStatus();
					ts.setKey(key);
					ts.setKeyID(rs.getLong("CATEGORY_ID_C"));
					m.put(key,ts);
				}
				
				ts.setType("by_category");
				short status = rs.getShort("STATUS_C");
				switch(status) {
				case 0:
					ts.setNumberOpen(rs.getInt("CNT"));
					break;
				case 1:
					ts.setNumberOnHold(rs.getInt("CNT"));
					break;
				}		
				
			}
			
			//set over due tickets:			
			while(rs2.next()) {
				String key = rs2.getString("CATEGORY_C");
				if(key == null) {
					uncnum3+=rs2.getInt("CNT");
					continue;
				}
				TicketByStatus ts = m.get(key);
				if(ts!=null) {
					ts.setNumberOverDue(rs2.getInt("CNT"));
				}
			}
			
			res.addAll(m.values());	
			
			// entry for tickets without a category
			TicketByStatus ts = new TicketByStatus();
			ts.setType("by_category");
			ts.setNumberOpen(uncnum);
			ts.setNumberOnHold(uncnum2);
			ts.setNumberOverDue(uncnum3);
			// -100 is the key id that marks the entry for tickets without a category here, unlike
			// the -1 used by getTicketByCategory.
			ts.setKeyID(-100);
			res.add(ts);

		}
		
		return res;
	}
	
	/**
	 * Builds the overdue query for a grouping type: non-marked tickets of this customer with a due
	 * date before the database's current date and a status other than 2 or 3, counted per key. The
	 * key columns are the ones buildStatusList reads for the same type, and an unknown type
	 * returns null.
	 */
	private StringBuilder overdueSql(String type) {
		StringBuilder sb = new StringBuilder();
		
		if("by_type".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, t.TYPE_C, tp.NAME_C FROM fm_ticket t ");
			sb.append("INNER JOIN fm_ticket_type tp ON tp.ID_C=t.TYPE_C ");
			sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND (t.DUE_DATE_C IS NOT NULL AND CURRENT_DATE>t.DUE_DATE_C) ");
			sb.append("AND t.STATUS_C<> ").append(3).append(" AND t.STATUS_C<>").append(2);
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY t.TYPE_C, tp.NAME_C");
		} else if("by_group".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, g.ID_C, g.NAME_C FROM fm_ticket t ");
			sb.append("LEFT JOIN fm_group g ON g.ID_C=t.GROUP_ID_C ");
			sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND (t.DUE_DATE_C IS NOT NULL AND CURRENT_DATE>t.DUE_DATE_C) ");
			sb.append("AND t.STATUS_C<> ").append(3).append(" AND t.STATUS_C<>").append(2);
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY g.ID_C, g.NAME_C");
			
		} else if("by_technician".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, u.name_c as assign_to_c FROM fm_ticket t ");
			sb.append("left join fm_ticket_assignee tas on tas.ticket_id_c=t.id_c ");
			sb.append("LEFT JOIN user_t u ON tas.user_id_c=u.id_c ");
			sb.append("WHERE  t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND (t.DUE_DATE_C IS NOT NULL AND CURRENT_DATE>t.DUE_DATE_C) ");
			sb.append("AND t.STATUS_C<> ").append(3).append(" AND t.STATUS_C<>").append(2);
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY u.name_c");
		} 
		else if("by_priority".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, t.PRIORITY_C FROM fm_ticket t ");
			sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND (t.DUE_DATE_C IS NOT NULL AND CURRENT_DATE>t.DUE_DATE_C) ");
			sb.append("AND t.STATUS_C<> ").append(3).append(" AND t.STATUS_C<>").append(2);
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY t.PRIORITY_C");				
		} else if("by_category".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, t.CATEGORY_ID_C, c.CATEGORY_C FROM fm_ticket t ");
			sb.append("LEFT JOIN fm_category c ON c.ID_C=t.CATEGORY_ID_C ");
			sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND (t.DUE_DATE_C IS NOT NULL AND CURRENT_DATE>t.DUE_DATE_C) ");
			sb.append("AND t.STATUS_C<> ").append(3).append(" AND t.STATUS_C<>").append(2);
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY t.CATEGORY_ID_C, c.CATEGORY_C");
		} else {
			return null;
		}
		
		return sb;
	}
	
	/**
	 * Builds the query that counts non-marked tickets of this customer per status and key for the
	 * given grouping type, or returns null for an unknown type. by_type uses an inner join, so
	 * tickets whose type has no row in the type table are left out. Groups, categories and
	 * assignees use LEFT JOIN, so tickets without them come back with NULL names.
	 */
	private StringBuilder statusSql(String type) {
		StringBuilder sb = new StringBuilder();		
		if("by_type".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, t.STATUS_C, t.TYPE_C, tp.ID_C, tp.NAME_C FROM fm_ticket t ");
			sb.append("INNER JOIN fm_ticket_type tp ON tp.ID_C=t.TYPE_C ");
			sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY t.STATUS_C, t.TYPE_C, tp.NAME_C, tp.ID_C");	
		} else if("by_group".equals(type)) {
			sb.append("select count(t.id_c) as cnt, t.status_c, g.id_c, g.name_c from fm_ticket t ");
			sb.append("left join fm_group g on g.id_c=t.group_id_c ");
			sb.append("where t.customer_id_c=").append(this.getCustomerID());
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY t.STATUS_C, g.ID_C, g.NAME_C");			
		} else if("by_technician".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, t.STATUS_C, u.name_c, u.id_c as assign_to_c FROM fm_ticket t ");
			sb.append("left join fm_ticket_assignee tas on tas.ticket_id_c=t.id_c ");
			// A ticket with several assignees yields one row per assignee, so it is counted once
			// for each of them.
			sb.append("LEFT JOIN user_t u ON (tas.user_id_c=u.id_c AND t.CUSTOMER_ID_C=u.CUSTOMER_ID_C) ");
			sb.append("WHERE  t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY t.STATUS_C, u.name_c, assign_to_c");	
		} else if("by_category".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, t.STATUS_C, t.CATEGORY_ID_C, c.CATEGORY_C FROM fm_ticket t ");
			sb.append("LEFT JOIN fm_category c ON c.ID_C=t.CATEGORY_ID_C ");
			sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND t.MARK_C=").append(0).append(" ");
			sb.append("GROUP BY t.STATUS_C, t.CATEGORY_ID_C, c.CATEGORY_C");	
		} else if("by_priority".equals(type)) {
			sb.append("SELECT COUNT(t.ID_C) AS CNT, t.STATUS_C, t.PRIORITY_C FROM fm_ticket t ");
			sb.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
			sb.append(" AND t.MARK_C=").append(0).append(" ");			
			sb.append("GROUP BY t.STATUS_C, t.PRIORITY_C");			
		} else {
			return null;
		}
		
		return sb;
		
		
	}
	
	/**
	 * Counts assignment history rows per history date for tickets created after now minus day
	 * days, so a ticket assigned twice on one day adds 2 to that day. Which tickets are visible
	 * depends on the caller's role.
	 */
	public Map<Date, Integer> getTicketsAssignedPerDay(User u, int day) {
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		
		Map<Date, Integer> dm = new HashMap<Date, Integer>();
		
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(t.ID_C) AS CNT, CAST(h.DATE_C AS DATE) AS CD FROM fm_ticket t");
			sb.append(" INNER JOIN fm_ticket_history h ON (h.TICKET_ID_C=t.ID_C AND h.PROPERTY_C=").append(Property.ASSIGNED_TO.getID()).append(")");
			
			switch(u.getRole()) {
			// Role 3 sees only tickets whose user id is its own, within this DAO's customer.
			case 3:
				sb.append(" WHERE t.USER_id_C=").append(u.getId());
				sb.append(" AND t.CUSTOMER_ID_C=").append(this.getCustomerID());
				break;
				
			case 1:
			case 2:				
				// Roles 1 and 2 see every ticket whose user belongs to u's customer, which is
				// taken from u rather than from this DAO.
				sb.append(" INNER JOIN user_t u ON (u.id_c=t.user_id_c AND u.CUSTOMER_ID_C=t.CUSTOMER_ID_C) WHERE u.CUSTOMER_ID_C=").append(u.getCustomerID());
				break;
			}	
			
			sb.append(" AND t.CREATE_DATE_C>? GROUP BY CD ORDER BY CD DESC");
			
			sta = conn.prepareStatement(sb.toString());
			Calendar c = Calendar.getInstance();
			// Calendar is lenient, so going back past the start of the month rolls into the
			// previous month; e.g. on the 2nd with day 5 the field becomes -3, which is five days
			// earlier. The time of day is kept.
			c.set(Calendar.DATE, c.get(Calendar.DATE)-day);
			sta.setTimestamp(1, new Timestamp(c.getTime().getTime()));
			
			rs = sta.executeQuery();
			
			while(rs.next()) {
				int  count = rs.getInt("CNT");
				Date d = rs.getDate("CD");
				
				dm.put(d, count);
			}
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return dm;
	}
	
	/**
	 * Sums comment time per organization (mode 0) or per user (mode 1), largest first, in a
	 * LinkedHashMap that keeps that order. st is an exclusive lower bound and et an inclusive
	 * upper bound on the comment date, and each is skipped when it is 0. onlyResolved keeps only
	 * comments on tickets with status 3.
	 */
	public Map<Object, Integer> getTimeSpent(long st, long et, int mode, boolean onlyResolved) {
		Map<Object, Integer> timeSpent = new LinkedHashMap<Object, Integer>();
		
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			if(mode==0) {
				// Mode 0 counts time toward the organizations of the ticket's user, not of the
				// comment's author; a user without an organization gives a row with NULL
				// organization columns.
				sb.append("select o.id_c, o.name_c, sum(c.time_spend_c) as ts from fm_comment c ");
				sb.append("inner join fm_ticket t on t.id_c=c.ticket_id_c ");
				sb.append("inner join user_t u on u.id_c=t.user_id_c ");
				sb.append("left join fm_user_organization uo on uo.user_id_c=u.id_c ");				
				sb.append("left join fm_organization o on o.id_c=uo.organization_id_c ");
			} else if(mode==1) {
				// Mode 1 counts time toward the comment's author. When no date bound is set, the
				// RIGHT JOIN keeps users with no comments, and their NULL sum reads as 0.
				sb.append("select u.id_c, u.name_c, sum(c.time_spend_c) as ts from fm_comment c ");
				sb.append("right join user_t u on u.id_c=c.user_id_c ");
			}
			
			sb2.append("where u.customer_id_c=").append(this.getCustomerID()).append(" ");
			if(st!=0 && et!=0) {
				// The upper bound is written first, so when both bounds are set, et is bound at 1
				// and st at 2 below.
				sb2.append(" and c.comment_date_c<=? and c.comment_date_c>? ");
			} else if(st!=0) {
				sb2.append(" and c.comment_date_c>? ");
			} else if(et!=0) {
				sb2.append(" and c.comment_date_c<=? ");
			}
			
			if(onlyResolved) {
				if(mode==1) {
					// Mode 1 has no ticket join yet. It is added to the head here, before sb and
					// sb2 are joined, because the status test in the tail refers to t.
					sb.append("inner join fm_ticket t on t.id_c=c.ticket_id_c ");
				}
				sb2.append("and t.status_c=").append(3).append(" ");
			}
			
			if(mode==0) {
				sb2.append(" group by o.id_c, o.name_c ");
			} else if(mode==1) {
				// Users with role 3 are left out of the per-user list.
				sb2.append(" and u.role_c<>").append(3).append(" ");
				sb2.append(" group by u.id_c, u.name_c ");
			}
			
			sb2.append(" order by ts desc");
			
			sb.append(sb2);
			
			SQL sql = SQL.getInstance();
			String sqlStr = sql.getPagingSQL(sb.toString(), 0, 10);
			
			sta=conn.prepareStatement(sqlStr);
			
			if(st!=0&&et!=0) {
				sta.setTimestamp(1, new Timestamp(et));
				sta.setTimestamp(2, new Timestamp(st));
			} else if(st!=0) {
				sta.setTimestamp(1, new Timestamp(st));
			} else if(et!=0) {
				sta.setTimestamp(1, new Timestamp(et));
			}
			
			rs=sta.executeQuery();
			
			
			while(rs.next()) {
				if(mode==0) {
					Organization o = new Organization();
					// A NULL organization or a negative id gives an Organization with nothing set.
					// getLong returns 0 for NULL, so the name test is what catches a missing
					// organization.
					if(rs.getLong("id_c")>=0&&rs.getString("name_c")!=null ) {
						o.setId(rs.getLong("id_c"));
						o.setName(rs.getString("name_c"));
					}
					
					int t = rs.getInt("ts");
					timeSpent.put(o, t);
				} else if(mode==1) {
					User u=new User();
					u.setId(rs.getLong("id_c"));
					u.setName(rs.getString("name_c"));
					timeSpent.put(u, rs.getInt("ts"));
				}
				
			}
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return timeSpent;
	}

	/**
	 * Sums comment time per comment date for tickets whose user belongs to the given organization;
	 * the inner joins drop tickets without such a link. The comment date must be after the period
	 * start and at or before its end, and closed-only keeps tickets with status 3.
	 */
	public Map<Date, Integer> getTimeSpendOrganizationData(Organization organization,
			TimeSpentReportSetting s) {
		Map<Date, Integer> timeSpent = new HashMap<Date, Integer>();
		
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			
			sb.append("select cast(c.comment_date_c as date) as dt, sum(c.time_spend_c) as ts from fm_comment c ");
			sb.append("inner join fm_ticket t on t.id_c=c.ticket_id_c ");
			sb.append("inner join user_t u on u.id_c=t.user_id_c ");			
			sb.append("inner join fm_user_organization uo on uo.user_id_c=u.id_c ");				
			sb.append("inner join fm_organization o on o.id_c=uo.organization_id_c ");
			
			sb2.append(" where o.id_c=").append(organization.getId());
			if(s.getClosedTicketOnly()) {
				sb2.append(" and t.status_c=").append(3);
			}
			
			sb2.append(" and c.comment_date_c>? and c.comment_date_c<=? ");
			
			sb2.append(" group by dt");
			
			sta = conn.prepareStatement(sb.append(sb2).toString());
			Period p = s.getPeriod();
			
			// Periods work as in getTicketPeriodChartData: an absolute period ends at the start of
			// the day after to, and a relative one spans from now minus days-1 days to now.
			if(p instanceof AbsolutePeriod) {
				sta.setTimestamp(1, new Timestamp(((AbsolutePeriod)p).getFrom().getTime()));
				//add one day:
				sta.setTimestamp(2, new Timestamp(((AbsolutePeriod)p).getTo().getTime()+3600*24*1000));
			} else if(p instanceof RelativePeriod) {
				sta.setTimestamp(1, new Timestamp(DateUtils.addDays(new Date(), 1-((RelativePeriod)p).getDays()).getTime()));
				sta.setTimestamp(2, new Timestamp(Calendar.getInstance().getTime().getTime()));
			}
			
			rs = sta.executeQuery();
					
			while(rs.next()) {			
				timeSpent.put(rs.getDate("dt"), rs.getInt("ts"));			
			}
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return timeSpent;
	}
	
	/**
	 * Sums comment time per comment date for comments written by the given agent, using the same
	 * period rules as getTimeSpendOrganizationData.
	 */
	public Map<Date, Integer> getTimeSpendAgentData(User agent,
			TimeSpentReportSetting s) {
		Map<Date, Integer> timeSpent = new HashMap<Date, Integer>();
		
		Connection conn = null;
		PreparedStatement sta = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			
			sb.append("select cast(c.comment_date_c as date) as dt, sum(c.time_spend_c) as ts from fm_comment c ");
			
			sb2.append(" where c.user_id_c=").append(agent.getId());
			if(s.getClosedTicketOnly()) {
				// The ticket join is needed only for the status test, so it goes into the head
				// only in closed-only mode, before head and tail are combined.
				sb.append(" inner join fm_ticket t on t.id_c=c.ticket_id_c ");
				sb2.append(" and t.status_c=").append(3);
			}
			
			sb2.append(" and c.comment_date_c>? and c.comment_date_c<=? ");
			
			sb2.append(" group by dt");
			
			sta = conn.prepareStatement(sb.append(sb2).toString());
			Period p = s.getPeriod();
			
			if(p instanceof AbsolutePeriod) {
				sta.setTimestamp(1, new Timestamp(((AbsolutePeriod)p).getFrom().getTime()));
				//add one day:
				sta.setTimestamp(2, new Timestamp(((AbsolutePeriod)p).getTo().getTime()+3600*24*1000));
			} else if(p instanceof RelativePeriod) {
				sta.setTimestamp(1, new Timestamp(DateUtils.addDays(new Date(), 1-((RelativePeriod)p).getDays()).getTime()));
				sta.setTimestamp(2, new Timestamp(Calendar.getInstance().getTime().getTime()));
			}
			
			rs = sta.executeQuery();
					
			while(rs.next()) {			
				timeSpent.put(rs.getDate("dt"), rs.getInt("ts"));			
			}
			
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, sta, rs);
		}
		
		return timeSpent;
	}

}
