/*
 * Reads and writes ticket comments, their attachments and their time-spent log for a single
 * customer, whose id is passed to the base DAO and stamped on every commenter built here. The
 * comment text lives in a file handled by TicketFile, while the database keeps a short summary
 * plus visibility, best-answer flag, date and minutes spent. Each public method opens its own
 * connection, closes it in a finally block and turns SQL errors into a logged empty, false or null
 * result. Adds, edits and deletes also touch the parent ticket: last-modified date through the
 * ticket DAO and the last-commenter column through updateLastCommenter on the same connection.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.common.utils.StringUtils;
import com.fentenia.data.Attach;
import com.fentenia.data.CommentAttach;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TimeSpent;
import com.fentenia.data.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class TicketCommenter extends Dao4Customer
{
	static Log _logger = LogFactory.getLog(TicketCommenter.class);
	
	/**
	 * The customer id given here is what getCustomerID returns when commenters are built below.
	 */
	public TicketCommenter(long customerID)
	{
		super(customerID);
	}

	/**
	 * Returns every comment of a ticket, best answers first and then oldest first, with
	 * attachments folded in; an SQL error is logged and whatever was gathered so far is returned.
	 * A null user means no visibility filter is added. Content is read from the comment file only
	 * when stripTags is true; otherwise only the stored summary is filled.
	 */
	public ArrayList<TicketComment> getAllTicketComments(long ticketID, User user, boolean stripTags)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		ArrayList<TicketComment> comments = new ArrayList<TicketComment>();
		
		try {
			connection = getConnection();
			
			StringBuilder sql = new StringBuilder();
			
			sql.append("SELECT c.id_c, c.comment_c, c.visible_c, c.best_c, c.comment_date_c, c.time_spend_c,");
			sql.append("u.id_c AS userId, u.name_c AS userName, u.display_name_c AS userDisplayName, u.photo_c, u.register_date_c, ");
			sql.append("ca.id_c AS attachId, ca.name_c AS attachName, ca.display_name_c as attachDisplayName,  ca.upload_date_c ");
			sql.append("FROM fm_comment c ");
			sql.append("INNER JOIN user_t u ON (c.user_id_c=u.id_c AND c.customer_id_c=u.customer_id_c) ");
			sql.append("LEFT JOIN fm_comment_attach ca ON ca.comment_id_c=c.ID_C ");
			sql.append("WHERE ticket_id_c=?");
			
			// role 3 can only access visible comments
			if (user != null && user.getRole() == 3)
				sql.append(" AND visible_c=1");
			
			sql.append(" ORDER BY c.best_c desc, c.comment_date_c asc");
			
			statement = connection.prepareStatement(sql.toString());
			statement.setLong(1, ticketID);
			
			rs = statement.executeQuery();

			// The LEFT JOIN yields one row per attachment, so a new comment is started only when
			// the id differs from the previous row's. Rows (7,a1), (7,a2), (9,no attachment) give
			// comment 7 with two attachments and comment 9 with none.
			TicketComment comment = null;
			String content;
			while (rs.next()) {
				long commentId = rs.getLong("id_c");
				long attachId = 0;
				
				if (comment == null || comment.getID() != commentId) {
					comment = new TicketComment();
					comment.setID(commentId);
					comment.setTicketID(ticketID);
					
					User commentator = new User();
					commentator.setId(rs.getLong("userId"));
					commentator.setCustomerID(this.getCustomerID());
					commentator.setName(rs.getString("userName"));
					commentator.setDisplayName(rs.getString("userDisplayName"));
					commentator.setPhoto(rs.getString("photo_c"));
					commentator.setRegisterDate(rs.getTimestamp("register_date_c"));

					comment.setCommenter(commentator);
					comment.setTimeSpend(rs.getInt("time_spend_c"));
					
					// At this point the comment carries its id, ticket id, commenter and time
					// spent, which is what TicketFile.getComment has to work with.
					if (stripTags) {
						content = TicketFile.getComment(comment);
						comment.setContent(content);
					}
					comment.setSummary(rs.getString("comment_c"));
					comment.setVisible(rs.getInt("visible_c") == 1?true:false);
					comment.setDate(rs.getTimestamp("comment_date_c"));
					comment.setBest(rs.getShort("best_c")==1?true:false);
					
					comments.add(comment);
				}
				
				// JDBC getLong returns 0 for a NULL column, so a comment with no attachment row
				// yields 0 here and adds nothing.
				attachId = rs.getLong("attachId");
				if (attachId > 0) {
					ArrayList<Attach> attaches = comment.getAttaches();
					if (attaches == null) {
						attaches = new ArrayList<Attach>();
						comment.setAttaches(attaches);
					}
					
					CommentAttach attach = new CommentAttach();
					attach.setID(attachId);
					attach.setName(rs.getString("attachName"));
					attach.setDisplayName(rs.getString("attachDisplayName"));
					attach.setUploadDate(rs.getTimestamp("upload_date_c"));
					attach.setCommentId(commentId);
					
					attaches.add(attach);
				}
			} // end while
		} catch (SQLException ex) {
			_logger.error("", ex);
		} finally {
			DBUtils.close(connection, statement, rs);
		}
		
		return comments;
	}
	
	/**
	 * Fills the caller's list with one page of a ticket's comments and returns the total count of
	 * matching comments, not the number added to the list. With no paging config the role defaults
	 * to 3 and the whole list is read. A non-numeric role value makes parseInt throw
	 * NumberFormatException, which the SQLException handler does not catch, so it leaves the
	 * method.
	 */
	public int getTicketComments(long ticketID, List<TicketComment> comments, SimplePagingConfig pagingConfig)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		int returnedcomments = 0;

		try {
			int role = (pagingConfig == null) ? 3 : Integer.parseInt(pagingConfig.getParameter("role"));
			connection = this.getConnection();
			
			StringBuilder sql = new StringBuilder();
			
			// The count runs against fm_comment alone, so attachments do not inflate it; e.g. 3
			// visible comments with 5 attachments in total give 3.
			sql.append("SELECT COUNT(ID_C) AS CNT FROM fm_comment WHERE TICKET_ID_C=?");

			// role 3 can only access visible comments
			if (role == 3)
				sql.append(" AND VISIBLE_C=1");

			statement = connection.prepareStatement(sql.toString());
			statement.setLong(1, ticketID);

			rs = statement.executeQuery();
			if (rs.next()) {
				returnedcomments = rs.getInt("CNT");
			}
			
			// An empty ticket returns 0 right away; the finally block still closes the connection
			// and statement.
			if (returnedcomments == 0)
				return returnedcomments;

			// Closed before the variable is reused for the second query, because the finally block
			// can only close the last statement assigned.
			statement.close();
			
			int offset = (pagingConfig == null) ? 0 : pagingConfig.getOffset();
			int limit = (pagingConfig == null) ? 0 : pagingConfig.getLimit();
			
			sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append("c.ID_C, c.COMMENT_C, c.VISIBLE_C, c.BEST_C, c.COMMENT_DATE_C, c.time_spend_c, ");
			sql.append("u.id_c as userId, u.NAME_C AS userName, u.DISPLAY_NAME_C AS userDisplayName, u.photo_c, u.REGISTER_DATE_C, ");
			sql.append("ca.ID_C AS attachId, ca.NAME_C AS attachName, ca.DISPLAY_NAME_C as attachDisplayName,  ca.UPLOAD_DATE_C ");
			sql.append("FROM fm_comment c ");
			sql.append("INNER JOIN user_t u ON (c.user_id_c=u.id_c AND c.CUSTOMER_ID_C=u.CUSTOMER_ID_C) ");
			sql.append("LEFT JOIN fm_comment_attach ca ON ca.COMMENT_ID_C=c.ID_C ");
			sql.append("WHERE TICKET_ID_C=?");
			
			// role 3 can only access visible comments
			if (role == 3)
				sql.append(" AND VISIBLE_C=1");
			
			sql.append(" ORDER BY c.BEST_C DESC, c.COMMENT_DATE_C ASC");
			
			// The built query goes with offset and limit to getPagingSQL; without a paging config
			// the unpaged text is used and offset and limit are ignored.
			String query = (pagingConfig == null) ? sql.toString() : SQL.getInstance().getPagingSQL(sql.toString(), offset, limit);
			statement = connection.prepareStatement(query);
			statement.setLong(1, ticketID);
			
			rs = statement.executeQuery();

			TicketComment comment = null;
			
			while (rs.next()) {
				long commentId = rs.getLong("ID_C");
				long attachId = 0;
				
				// Same row folding as in getAllTicketComments: consecutive rows with one comment
				// id become a single comment, and every further row only contributes an
				// attachment.
				if (comment == null || comment.getID() != commentId) {
					comment = new TicketComment();
					comment.setID(commentId);
					comment.setTicketID(ticketID);
					
					User commentator = new User();
					commentator.setCustomerID(this.getCustomerID());
					commentator.setId(rs.getLong("userId"));
					commentator.setName(rs.getString("userName"));
					commentator.setDisplayName(rs.getString("userDisplayName"));
					commentator.setPhoto(rs.getString("photo_c"));
					commentator.setRegisterDate(rs.getTimestamp("register_date_c"));

					comment.setCommenter(commentator);
					
					String commentContent = TicketFile.getComment(comment);
					comment.setContent(commentContent);
					comment.setSummary(rs.getString("COMMENT_C"));
					comment.setVisible(rs.getInt("VISIBLE_C")==1?true:false);
					comment.setDate(rs.getTimestamp("COMMENT_DATE_C"));
					comment.setBest(rs.getShort("BEST_C")==1?true:false);
					comment.setTimeSpend(rs.getInt("time_spend_c"));
					
					comments.add(comment);
				}
				
				attachId = rs.getLong("attachId");
				if (attachId > 0) {
					ArrayList<Attach> attaches = comment.getAttaches();
					
					CommentAttach attach = new CommentAttach();
					attach.setID(attachId);
					attach.setName(rs.getString("attachName"));
					attach.setDisplayName(rs.getString("attachDisplayName"));
					attach.setUploadDate(rs.getTimestamp("upload_date_c"));
					attach.setCommentId(commentId);
					
					if (attaches == null) {
						attaches = new ArrayList<Attach>();
						comment.setAttaches(attaches);
					}
					attaches.add(attach);
				}
			} // end while
		} catch (SQLException ex) {
			_logger.error("", ex);
		} finally {
			DBUtils.close(connection, statement, rs);
		}
		
		return returnedcomments;
	}

	/**
	 * Marks the comment as best and sets its ticket's status to 3, in two separate updates on one
	 * connection. It returns true when both run without an SQLException, however many rows they
	 * changed.
	 */
	public boolean chooseBestAnswer(TicketComment comment)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = getConnection();
			
			String sql = "UPDATE fm_comment SET BEST_C=1 WHERE ID_C=" + comment.getID();
			statement = connection.prepareStatement(sql);
			statement.executeUpdate();
			
			statement.close();
			sql = "UPDATE fm_ticket SET STATUS_C=? WHERE ID_C=?";
			statement = connection.prepareStatement(sql);
			statement.setShort(1, (short) 3);
			statement.setLong(2, comment.getTicketID());
			statement.executeUpdate();

			return true;
		} catch (SQLException ex) {
			_logger.error("", ex);
			return false;
		} finally {
			DBUtils.close(connection, statement, null);
		}
	}

	/**
	 * Returns true only when exactly one row was updated, so an unknown id gives false.
	 */
	public boolean setCommentVisible(long id)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = getConnection();
			
			String sql = "UPDATE fm_comment SET VISIBLE_C=1 WHERE ID_C=" + id;
			statement = connection.prepareStatement(sql);
			if (statement.executeUpdate() == 1)
				return true;
			
			return false;
		} catch (SQLException ex) {
			_logger.error("", ex);
			return false;
		} finally {
			DBUtils.close(connection, statement, null);
		}
	}

	/**
	 * Inserts a new comment, writes its content file, stores its attachments and records its
	 * author as the ticket's last commenter. Any exception, including a file error, is logged and
	 * yields null; on success the same object is returned with its id and attachment upload dates
	 * filled in.
	 */
	public TicketComment addTicketComment(TicketComment comment)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		
		try
		{
			connection = getConnection();
			// The ticket's last-modified date is updated first, on this connection, before the
			// comment row exists.
			DaoManager.getInstance().getTicketDao(this.getCustomerID()).updateTicketLastModifiedDate(comment.getTicketID(), connection);
			
			// An id of zero or below means the caller has not assigned one, so the next id from
			// the base DAO is taken.
			if (comment.getID() <= 0)
				comment.setID(this.nextID());

			String sql = "INSERT INTO fm_comment (ID_C, CUSTOMER_ID_C, USER_id_C, TICKET_ID_C, COMMENT_C, VISIBLE_C, COMMENT_DATE_C, time_spend_c) VALUES(?,?,?,?,?,?,?,?)";
			statement = connection.prepareStatement(sql);
			statement.setLong(1, comment.getID());
			statement.setLong(2, comment.getCommenter().getCustomerID());
			statement.setLong(3, comment.getCommenter().getId());
			statement.setLong(4, comment.getTicketID());
			
			//write the comment's file
			TicketFile.createCommentFile(comment);
			
			// The summary is the content with HTML tags removed. The length test uses the trimmed
			// text but the cut does not, so a 100-character text keeps its first 56 characters,
			// leading spaces included.
			String summary = StringUtils.stripHtmlTags(comment.getContent());
			if(summary.trim().length()>56)
				summary = summary.substring(0, 56);
			
			statement.setString(5, summary);
			statement.setInt(6, comment.isVisible()?1:0);
			statement.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
			statement.setInt(8, comment.getTimeSpend());
			
			statement.executeUpdate();
			
			//save the attaches
			List<? extends Attach> attaches = comment.getAttaches();
			if (attaches != null && attaches.size() > 0) {
				statement.close();
				sql = "INSERT INTO fm_comment_attach (id_c, name_c, display_name_c, upload_date_c, comment_id_c) VALUES(?,?,?,?,?)";
				statement = connection.prepareStatement(sql);
				// Every attachment gets the current time as upload date, set on the object itself
				// so the caller sees it, and all are sent in one batch under this comment's id.
				for(Attach attach: attaches)
				{
					statement.setLong(1, attach.getID());
					statement.setString(2, attach.getName());
					statement.setString(3, attach.getDisplayName());
					attach.setUploadDate(Calendar.getInstance().getTime());
					statement.setTimestamp(4, new Timestamp(attach.getUploadDate().getTime()));
					statement.setLong(5, comment.getID());
					statement.addBatch();
				}
				statement.executeBatch();
			}
			
			this.updateLastCommenter(connection, comment, true);
		}
		catch(Exception ex)
		{
			_logger.error("", ex);
			return null;
		}
		finally
		{
			DBUtils.close(connection, statement, null);
		}
		
		return comment;
	}
	
	/**
	 * Rewrites a comment's file and row, then inserts only attachments whose ids are not yet
	 * stored. Ids already in the table but absent from the comment's list stay in the table.
	 * Exceptions are logged and yield null.
	 */
	public TicketComment updateTicketComment(TicketComment aComment)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		
		try
		{
			connection = getConnection();
			
			DaoManager.getInstance().getTicketDao(this.getCustomerID()).updateTicketLastModifiedDate(aComment.getTicketID(), connection);
			
			String sql = "update fm_comment set visible_c=?, comment_c=?, time_spend_c=? where id_c=?";
			statement = connection.prepareStatement(sql);
			
			//write the comment's file
			TicketFile.createCommentFile(aComment);
			
			statement.setInt(1, aComment.isVisible()?1:0);
			// Here the summary is the raw content cut to 32 characters, without the tag stripping
			// addTicketComment applies; a 50-character text keeps its first 32.
			String summary = aComment.getContent();
			if(summary.trim().length()>32)
				summary = summary.substring(0, 32);
			
			statement.setString(2, summary);
			statement.setInt(3, aComment.getTimeSpend());
			statement.setLong(4, aComment.getID());
			
			statement.executeUpdate();
			
			statement.close();
			// Existing attachment ids are read first so the loop below can skip them; with ids {4,
			// 5} stored and {4, 5, 6} on the comment, only 6 is inserted.
			sql = "select id_c from fm_comment_attach where comment_id_c=?";
			statement = connection.prepareStatement(sql);
			statement.setLong(1, aComment.getID());
			
			ResultSet rs = statement.executeQuery();
			List<Long> attachIDs = new ArrayList<Long>();
			while(rs.next())
			{
				attachIDs.add(rs.getLong("id_c"));
			}
			rs.close();
			statement.close();
			
			//need to save the attaches that not existed in the db
			List<? extends Attach> attaches = aComment.getAttaches();
			if(attaches!=null && attaches.size()>0)
			{
				sql = "INSERT INTO fm_comment_attach (id_c, name_c, display_name_c, upload_date_c, comment_id_c) VALUES(?,?,?,?,?)";
				statement = connection.prepareStatement(sql);
				for(Attach attach: attaches)
				{
					if(attachIDs.contains(attach.getID()))
						continue;
					
					statement.setLong(1, attach.getID());
					statement.setString(2, attach.getName());
					statement.setString(3, attach.getDisplayName());
					attach.setUploadDate(Calendar.getInstance().getTime());
					statement.setTimestamp(4, new Timestamp(attach.getUploadDate().getTime()));
					statement.setLong(5, aComment.getID());
					statement.addBatch();
				}
				statement.executeBatch();
			}
			
			this.updateLastCommenter(connection, aComment, true);
		}
		catch(Exception ex)
		{
			_logger.error("", ex);
			return null;
		}
		finally
		{
			DBUtils.close(connection, statement, null);
		}
		
		return aComment;
	}
	
	/**
	 * Deletes the comment row, recomputes the ticket's last commenter from the comments that
	 * remain, then deletes the comment file. Returns false on SQLException, and the file is then
	 * left in place because the delete comes last.
	 */
	public boolean removeTicketComment(TicketComment comment)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		
		try
		{
			connection = getConnection();
			
			StringBuilder sql = new StringBuilder();
			sql.append("DELETE FROM fm_comment WHERE ID_C=?");
			
			statement = connection.prepareStatement(sql.toString());
			statement.setLong(1, comment.getID());
			
			statement.executeUpdate();
			
			this.updateLastCommenter(connection, comment, false);
			
			//remove the file
			TicketFile.deleteCommentFile(comment);

			return true;
		}
		catch(SQLException ex)
		{
			_logger.error("", ex);
		}
		finally
		{
			DBUtils.close(connection, statement, null);
		}
		
		return false;
	}
	
	/**
	 * Runs on the caller's connection and leaves closing it to the caller; SQL errors propagate to
	 * the caller's handler. With addOrUpdate true the comment's author becomes the ticket's last
	 * commenter. With false the author of the newest remaining comment is looked up instead.
	 */
	private void updateLastCommenter(Connection connection, TicketComment comment, boolean addOrUpdate) throws SQLException
	{
		PreparedStatement statement = null;
		ResultSet rs;
		User user;
		
		if (addOrUpdate) {
			statement = connection.prepareStatement("update fm_ticket set last_comment_by_c=? where id_c=?");
			statement.setLong(1, comment.getCommenter().getId());
			statement.setLong(2, comment.getTicketID());

			statement.executeUpdate();
			statement.close();
			statement = null;
		} else {
			// Grouping by user and ordering by each user's latest date puts the most recent
			// commenter first. If A commented at 10:00 and 12:00 and B at 11:00, A (12:00) comes
			// first.
			statement = connection.prepareStatement("select user_id_c, max(comment_date_c) as md from fm_comment where ticket_id_c=? group by user_id_c order by md desc");
			statement.setLong(1, comment.getTicketID());
			
			rs = statement.executeQuery();
			long lastCommenterID = -1;
			
			if (rs.next()) {
				lastCommenterID = rs.getLong("user_id_c");
				// The id is passed through the user DAO and the id of the returned user is what
				// gets written.
				user = DaoManager.getInstance().getUserDao(this.getCustomerID()).getUser(lastCommenterID, connection);
				rs.close();
				statement.close();

				statement = connection.prepareStatement("update fm_ticket set last_comment_by_c=? where id_c=?");
				statement.setLong(1, user.getId());
				statement.setLong(2, comment.getTicketID());
				
				statement.executeUpdate();
			} else {
				rs.close();
				statement.close();
				// With no comments left the column is set from the ticket row's own user_id_c
				// column.
				statement = connection.prepareStatement("update fm_ticket set last_comment_by_c=user_id_c where id_c=?");
				statement.setLong(1, comment.getTicketID());

				statement.executeUpdate();
			}
			
			statement.close();
			statement = null;
		}
	}
	
	/**
	 * Changes a comment's time spent and logs the change, returning the same object with its date
	 * set, or null on failure. Operator 0 sets the value, 1 adds to it and 2 subtracts from it;
	 * with a stored 30 and time 15 these give 15, 45 and 15.
	 */
	public TimeSpent modifyCommentSpendTime(TimeSpent commentTm)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = this.getConnection();
			
			StringBuilder sql;
			
			// update the comment's spent time
			sql = new StringBuilder();
			sql.append("update fm_comment set time_spend_c=");
			
			// Any other operator leaves nothing after the equals sign, so the statement fails and
			// the SQLException handler returns null.
			if (commentTm.getOperator() == 0)
				sql.append(commentTm.getTime());
			else if (commentTm.getOperator() == 1)
				sql.append("coalesce(time_spend_c, 0)+").append(commentTm.getTime());
			else if (commentTm.getOperator() == 2)
				sql.append("time_spend_c-").append(commentTm.getTime());
			
			sql.append(" where id_c=?");
			
			statement = connection.prepareStatement(sql.toString());
			statement.setLong(1, commentTm.getCommentId());

			// Unless exactly one comment row changed, null is returned and no log entry is
			// written.
			if (statement.executeUpdate() != 1)
				return null;			
			
			statement.close();
			// add log
			commentTm.setDate(Calendar.getInstance().getTime());
			
			sql = new StringBuilder();
			sql.append("insert into fm_comment_tm (comment_id_c, operator_c, tm_c, reason_c, date_c)");
			sql.append(" values(?,?,?,?,?)");
			
			statement = connection.prepareStatement(sql.toString());
			statement.setLong(1, commentTm.getCommentId());
			statement.setInt(2, commentTm.getOperator());
			statement.setInt(3, commentTm.getTime());
			statement.setString(4, commentTm.getReason());
			statement.setTimestamp(5, new Timestamp(commentTm.getDate().getTime()));
			
			statement.executeUpdate();
		} catch (SQLException ex) {
			_logger.error("", ex);
			return null;
		} finally {
			DBUtils.close(connection, statement, null);
		}
		
		return commentTm;		
	}
	
	/**
	 * Returns the time-spent log of a comment, newest first; an SQL error is logged and the
	 * entries read so far are returned.
	 */
	public ArrayList<TimeSpent> getTimeSpendHistory(TicketComment comment)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		ArrayList<TimeSpent> commentTms = new ArrayList<TimeSpent>();
		
		try {
			connection = this.getConnection();
			
			StringBuilder sql = new StringBuilder();
			
			sql.append("select operator_c, tm_c, reason_c, date_c from fm_comment_tm");
			sql.append(" where comment_id_c=? order by date_c desc");
			
			statement = connection.prepareStatement(sql.toString());
			statement.setLong(1, comment.getID());
			rs = statement.executeQuery();
			
			while (rs.next()) {
				TimeSpent tSpend = new TimeSpent();
				tSpend.setCommentId(comment.getID());
				tSpend.setOperator(rs.getInt("operator_c"));
				tSpend.setTime(rs.getInt("tm_c"));
				tSpend.setReason(rs.getString("reason_c"));
				tSpend.setDate(rs.getTimestamp("date_c"));
				commentTms.add(tSpend);
			}
		} catch (SQLException ex) {
			_logger.error("", ex);
		} finally {
			DBUtils.close(connection, statement, rs);
		}
		
		return commentTms;
	}
	
	/**
	 * Loads one comment by id with its attachments and file content; returns null when no row
	 * matches or an SQL error occurs. The commenter gets only id, name and customer id, unlike the
	 * list queries, which also fill display name, photo and register date.
	 */
	public TicketComment getTicketComment(long id)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		
		TicketComment comment = null;
		
		ResultSet rs = null;
		
		try {
			connection = getConnection();
			
			StringBuilder sql = new StringBuilder();
			
			sql.append("select c.id_c, c.user_id_c, c.ticket_id_c, c.comment_c, c.visible_c, c.best_c, c.comment_date_c, c.time_spend_c, ");
			sql.append("ca.id_c AS attachId, ca.name_c AS attachName, ca.display_name_c as attachDisplayName,  ca.upload_date_c, ");
			sql.append("u.id_c as userId, u.name_c as userName ");
			sql.append("from fm_comment c ");
			sql.append("inner join user_t u on u.id_c=c.user_id_c ");
			sql.append("LEFT JOIN fm_comment_attach ca ON ca.comment_id_c=c.ID_C ");
			sql.append("where c.id_c=?");
			
			statement = connection.prepareStatement(sql.toString());
			statement.setLong(1, id);
			rs = statement.executeQuery();

			while (rs.next()) {
				long attachId = rs.getLong("attachId");

				// Every row has the same comment id, so the comment is built from the first row
				// and later rows add only attachments.
				if (comment == null) {
					comment = new TicketComment();
					comment.setID(id);
					
					User user = new User();
					user.setId(rs.getLong("userId"));
					user.setCustomerID(this.getCustomerID());
					user.setName(rs.getString("userName"));
					
					comment.setCommenter(user);
					comment.setDate(rs.getTimestamp("comment_date_c"));
					comment.setVisible(rs.getInt("visible_c") == 1 ? true : false);
					comment.setBest(rs.getShort("best_c") == 1 ? true : false);
					comment.setTicketID(rs.getLong("ticket_id_c"));
					comment.setTimeSpend(rs.getInt("time_spend_c"));
					comment.setSummary(rs.getString("comment_c"));
					
					// Content is read after the summary, date and other fields are set, so
					// TicketFile.getComment sees the fully populated comment.
					String commentContent = TicketFile.getComment(comment);
					comment.setContent(commentContent);
				}
				
				if (attachId > 0) {
					ArrayList<Attach> attaches = comment.getAttaches();
					
					if (attaches == null) {
						attaches = new ArrayList<Attach>();
						comment.setAttaches(attaches);
					}
					
					CommentAttach attach = new CommentAttach();
					attach.setID(attachId);
					attach.setName(rs.getString("attachName"));
					attach.setDisplayName(rs.getString("attachDisplayName"));
					attach.setUploadDate(rs.getTimestamp("upload_date_c"));
					attach.setCommentId(id);
					attaches.add(attach);
				}
			}
		} catch (SQLException ex) {
			_logger.error("", ex);
			return null;
		} finally {
			DBUtils.close(connection, statement, rs);
		}
		
		return comment;
	}
}
