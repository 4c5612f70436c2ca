/*
 * Stores FAQ entries for one customer in the fm_faq table, keeping the full answer in a file
 * through TicketFile and only a shortened plain-text copy in the table. Every query is limited to
 * the customer ID supplied by Dao4Customer. The two listing methods first run a count query and
 * stop when it is zero. Otherwise they run the same filter through SQL.getPagingSQL, add the rows
 * to the caller's list and return the count. Keyword text is turned into LIKE clauses by
 * appendSearchCondition, and deleteFAQ removes the answer file after the row.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.common.utils.StringUtils;
import com.fentenia.data.FAQ;
import com.fentenia.data.FAQSearchCondition;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.vellelor.web.shared.PublicFAQ;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class FAQDao extends Dao4Customer {
	static Log _logger = LogFactory.getLog(FAQDao.class);
	
	public FAQDao(long customerID) {
		super(customerID);
	}

	/**
	 * An ID of zero or less means a new FAQ and leads to an insert with a fresh ID; otherwise
	 * question, answer excerpt and visibility are updated while the ticket link is left as it was.
	 * Returns the same object, or null on SQLException.
	 */
	public FAQ addFAQ(FAQ faq) {
		Connection con = null;
		PreparedStatement pstmt  = null;
		
		try {
			faq.setCustomerID(getCustomerID());
			con = getConnection();
			String answer = StringUtils.stripHtmlTags(faq.getAnswer());
			/**
			 * Only the first 64 characters of the plain-text answer
			 * are stored in the table; the full answer goes to the
			 * FAQ file.
			 */
			if(answer.trim().length() > 64) {
				// The length test uses the trimmed text but the cut applies to the untrimmed text,
				// so 60 characters plus 10 trailing spaces are stored whole as 70.
				answer = answer.substring(0, 64);		
			}
			
			if (faq.getID()<=0) {
				faq.setID(nextID());
				String sql = "INSERT INTO fm_faq " +
					"(ID_C, CUSTOMER_ID_C, Q_C, A_C, VISIBLE_C, TICKET_ID_C) " +
					"VALUES(?,?,?,?,?,?)";
				
				pstmt = con.prepareStatement(sql);
				pstmt.setLong(1, faq.getID());
				pstmt.setLong(2, faq.getCustomerID());
				pstmt.setString(3, faq.getQuestion());
				// Runs after setID, so the FAQ already carries its new ID when the file is
				// written, and before executeUpdate.
				TicketFile.createFAQFile(faq);
				pstmt.setString(4, answer);
				pstmt.setInt(5, faq.isVisible() ? 1 : 0);
				// 0 stands for no linked ticket; the readers treat only IDs above 0 as a link.
				if(faq.getTicket() == null) {
					pstmt.setLong(6, 0);
				}
				else {
					pstmt.setLong(6, faq.getTicket().getID());
				}
				
				pstmt.executeUpdate();
				
			} else {
				String sql2 = "UPDATE fm_faq SET Q_C=?, A_C=?, VISIBLE_C=? " +
						"WHERE ID_C=? AND CUSTOMER_ID_C=?";
				
				pstmt = con.prepareStatement(sql2);
				pstmt.setString(1, faq.getQuestion());
				pstmt.setString(2, answer);
				TicketFile.createFAQFile(faq);
				pstmt.setInt(3, faq.isVisible() ? 1 : 0);
				pstmt.setLong(4, faq.getID());
				pstmt.setLong(5, getCustomerID());
				pstmt.executeUpdate();
			}
			
			return faq;
		} catch (SQLException e) {
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(con, pstmt, null);
		}
	}
	
	
	/**
	 * Lists visible FAQs only, using the stored answer excerpt rather than the file and marking
	 * each entry readMore whatever its length.
	 */
	public int getPublicFAQs(SimplePagingConfig filterConfig, 
			List<PublicFAQ> faqList, FAQSearchCondition searchCondition) {
		int total = 0;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			con = getConnection();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(id_c) AS cnt FROM fm_faq ");
			sb.append("WHERE customer_id_c=").append(getCustomerID());
	
			if(searchCondition != null) {
				sb = appendSearchCondition(searchCondition, sb);
			}
			
			// Added after the search clause, which wraps its ORs in parentheses, so this AND
			// applies to every keyword match.
			sb.append(" AND visible_c<>0");
	
			pstmt = con.prepareStatement(sb.toString());
			rs = pstmt.executeQuery();
			
			if (rs.next()) {
				total = rs.getInt("cnt");
			}
			
			// Returns before the page query, leaving faqList untouched; the finally block still
			// closes the connection.
			if (total==0) {
				return total;
			}
			
			// The first statement is closed before the variable is reused, because the finally
			// block closes only the last statement and result set.
			pstmt.close();
			
			sb = new StringBuilder();
			sb.append("select ");
			sb.append("f.id_c, f.q_c, f.a_c, f.visible_c, f.ticket_id_c ");
			sb.append("FROM fm_faq f ");
			sb.append("WHERE f.customer_id_c=").append(getCustomerID());
			
			if(searchCondition != null) {
				sb = appendSearchCondition(searchCondition, sb);
			}
			
			sb.append(" AND visible_c<>0");
			
			pstmt = con.prepareStatement(
					SQL.getInstance().getPagingSQL(sb.toString(), 
							filterConfig.getOffset(), filterConfig.getLimit()));
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				PublicFAQ faq = new PublicFAQ();
				faq.setId(rs.getLong("id_c"));
				faq.setCustomerId(getCustomerID());
				faq.setQuestion(rs.getString("q_c"));
				String answer = rs.getString("a_c");
				faq.setReadMore(true);
				faq.setAnswer(answer);
				faqList.add(faq);
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(con, pstmt, rs);
		}
		
		return total;
	}
	
	/**
	 * Applies the visibility filter only when the enduser parameter is "true", joins the linked
	 * ticket's subject, and leaves the answer unset.
	 */
	public int getFAQs(SimplePagingConfig filterConfig, List<FAQ> faqList, FAQSearchCondition searchCondition) {
		int total = 0;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			con = getConnection();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(ID_C) AS CNT FROM fm_faq ");
			sb.append("WHERE CUSTOMER_ID_C=").append(getCustomerID());

			if(searchCondition != null) {
				sb = appendSearchCondition(searchCondition, sb);
			}
			
			if("true".equals(filterConfig.getParameter("enduser"))) {
				sb.append(" AND VISIBLE_C<>0");
			}

			pstmt = con.prepareStatement(sb.toString());
			rs = pstmt.executeQuery();
			
			if (rs.next()) {
				total = rs.getInt("CNT");
			}
			
			if (total==0) {
				return total;
			}
			
			pstmt.close();
			
			sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("f.ID_C, f.Q_C, f.VISIBLE_C, f.TICKET_ID_C, ");
			sb.append("t.SUBJECT_C ");
			sb.append("FROM fm_faq f ");
			sb.append("LEFT JOIN fm_ticket t ON f.TICKET_ID_C=t.ID_C ");
			sb.append("WHERE f.CUSTOMER_ID_C=").append(getCustomerID());

			if(searchCondition != null) {
				sb = appendSearchCondition(searchCondition, sb);
			}

			if("true".equals(filterConfig.getParameter("enduser"))) {
				sb.append(" AND VISIBLE_C<>0");
			}
			
			pstmt = con.prepareStatement(
					SQL.getInstance().getPagingSQL(sb.toString(), 
							filterConfig.getOffset(), filterConfig.getLimit()));
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				FAQ faq = new FAQ();
				faq.setID(rs.getLong("ID_C"));
				faq.setCustomerID(getCustomerID());
				faq.setQuestion(rs.getString("Q_C"));
				// Visible only when the column is exactly 1, while the filter uses <>0; addFAQ
				// writes only 0 or 1, so both agree on its rows.
				faq.setVisible(rs.getInt("VISIBLE_C")==1);
				long ticketID = rs.getLong("TICKET_ID_C");
				if(ticketID > 0) {
					Ticket t = new Ticket();
					t.setID(ticketID);
					t.setSubject(rs.getString("SUBJECT_C"));
					faq.setTicket(t);
				}
				faqList.add(faq);
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(con, pstmt, rs);
		}
		
		return total;
	}
	
	/**
	 * Collapses whitespace in the keyword and ORs one LIKE clause per word. BY_QUESTION with "
	 * reset  password " appends " AND (Q_C LIKE '%reset%' OR Q_C LIKE '%password%')". A blank
	 * keyword becomes one empty word whose '%%' pattern matches any non-null value.
	 */
	private StringBuilder appendSearchCondition
			(FAQSearchCondition searchCondition, StringBuilder sb) {
		String sub = null;
		if((searchCondition != null)
				&&(searchCondition.getKeyword() != null)) {
			
			String q = searchCondition.getKeyword().trim().replaceAll("\\s+", " ");
			String []str = q.split("\\s");
			
			if((str != null) && (str.length > 0)) {
				for(int i=0;i<str.length;i++) {
					// quotes are doubled so a keyword cannot end the SQL string literal
					String word = str[i].replace("'", "''");
					String prefix = (sub == null) ? "" : sub;
					switch(searchCondition.getSearch()) {
					case BY_ALL:
						sub = prefix+"Q_C LIKE '%"+word+"%' OR A_C LIKE '%"+word+"%'";
						break;
					case BY_ANSWER:
						sub = prefix+"A_C LIKE '%"+word+"%'";
						break;
					case BY_QUESTION:
						sub = prefix+"Q_C LIKE '%"+word+"%'";
						break;
					default:
						break;
					}
					if(i < str.length-1) {
						sub += " OR ";
					}
				}
			}

			if(sub != null) {
				sb.append(" AND (").append(sub).append(")");
			}
		}
		
		return sb;
	}
	
	/**
	 * The answer file is removed only when exactly one row was deleted, and true is returned only
	 * in that case.
	 */
	public boolean deleteFAQ(long faqID) {
		Connection con = null;
		PreparedStatement pstmt  = null;
		
		try{
			con = getConnection();
			
			pstmt = con.prepareStatement("DELETE FROM fm_faq WHERE ID_C=? AND CUSTOMER_ID_C=?");
			pstmt.setLong(1, faqID);
			pstmt.setLong(2, getCustomerID());
			
			int deleted = pstmt.executeUpdate();
			
			if(deleted == 1) { //really deleted
				List<Long> idList = new ArrayList<Long>();
				idList.add(faqID);
			
				TicketFile.deleteFAQFile(getCustomerID(), idList, null);
			}
			
			return deleted == 1;
		} catch(SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(con, pstmt, null);
		}
	}

	public void resetFAQTicketID(long ticketID) {
		List<Long> ticketIDList = new ArrayList<Long>();
		ticketIDList.add(ticketID);
		
		resetFAQTicketIDs(ticketIDList);
	}

	/**
	 * Builds one OR chain of ticket IDs; [5, 9] gives "UPDATE fm_faq SET TICKET_ID_C=0 WHERE
	 * TICKET_ID_C=5 OR TICKET_ID_C=9". An empty or null list returns before any connection is
	 * taken.
	 */
	public void resetFAQTicketIDs(List<Long> ticketIDList) {
		if((ticketIDList == null)
			 ||(ticketIDList.size() == 0)) {
			return;
		}
		
		Connection con = null;
		PreparedStatement pstmt = null;

		try {
			con = getConnection();
			
			String sql = "UPDATE fm_faq SET TICKET_ID_C=0 WHERE";

			for(int i=0, len = ticketIDList.size();i< len;i++) {
				sql += " TICKET_ID_C="+ticketIDList.get(i);
				
				if(i < len-1){
					sql += " OR ";
				}
			}
			
			pstmt = con.prepareStatement(sql);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(con, pstmt, null);
		}
	}

	/**
	 * The answer is read from the FAQ file, not from the excerpt column. With no linked ticket,
	 * the left join yields NULL for tid, which getLong returns as 0, so no Ticket is set;
	 * visibility is not loaded.
	 */
	public FAQ getFAQ(long faqID) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			con = getConnection();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT f.q_c, f.a_c, ");
			sb.append("t.id_c as tid, t.subject_c ");
			sb.append("from fm_faq f ");
			sb.append("left join fm_ticket t on f.ticket_id_c=t.id_c ");
			sb.append("where f.id_c=? and f.customer_id_c=?");
			pstmt = con.prepareStatement(sb.toString());
			pstmt.setLong(1, faqID);
			pstmt.setLong(2, getCustomerID());
			
			rs = pstmt.executeQuery();
			
			if(rs.next()) {
				FAQ faq = new FAQ();
				faq.setID(faqID);
				faq.setQuestion(rs.getString("q_c"));
				faq.setCustomerID(getCustomerID());
				faq.setAnswer(TicketFile.getFAQ(faq));
				
				long ticketID = rs.getLong("tid");
				if(ticketID > 0) {
					Ticket t = new Ticket();
					t.setID(ticketID);
					t.setSubject(rs.getString("subject_c"));
					faq.setTicket(t);
				}
				return faq;
			} else {
				return null;
			}
		} catch(SQLException e) {
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(con, pstmt, rs);
		}
	}
}
