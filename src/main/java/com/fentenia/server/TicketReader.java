/*
 * Reads one customer's tickets over JDBC and turns rows into Ticket objects at three levels of
 * detail: full tickets with every related record, paged summaries for list views, and light
 * summaries by ID. Full reads go through queryTickets. It runs one base query and then, for each
 * row, helper queries for status, mails, assignees, category, attachments, custom properties and
 * labels, all on the same connection. Paged reads in pageTickets build a count query and a page
 * query side by side from a FROM builder and a WHERE builder, which helper methods extend with
 * joins, conditions and positional parameters. Most public methods open their own connection, log
 * and swallow SQLException, and return null, an empty list or zero on failure.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.fentenia.data.Attach;
import com.fentenia.data.Condition;
import com.fentenia.data.CustomAttribute;
import com.fentenia.data.DataSeries;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.Period.AbsolutePeriod;
import com.fentenia.data.PrefTechnician.PrefPermission;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketAppointment;
import com.fentenia.data.TicketAttach;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCustomProperty;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketFilter;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketUserLabel;
import com.fentenia.data.User;
import com.fentenia.web.server.ServiceConstants;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class TicketReader extends Dao4Customer {
    /**
     * Column names looked up by position in appendStatusCondition. Index i must line up with
     * ServiceConstants.TICKET_FIELD_NAMES[i], so an entry reordered or inserted here without the
     * same change there sorts by the wrong column. The names get a 't.' prefix when used.
     */
    private static final String[] TICKET_FIELDS = new String[]{
            "SUBJECT_C", "CATEGORY_C", "STATUS_C", "PRIORITY_C", "DUE_DATE_C",
            "USER_NAME_C", "CREATE_DATE_C", "LAST_MODIFIED_DATE_C", "LAST_MODIFIED_BY_C", "LAST_COMMENT_BY_C",
            "TIME_SPEND_C"};

    /**
     * Logger for every caught exception. Errors are logged with an empty message plus the
     * exception, and callers only see the fallback return value.
     */
    private static Log _logger = LogFactory.getLog(TicketReader.class);

    /**
     * Binds this reader to one customer. getCustomerID() from the base class then scopes most
     * queries here and the DAOs fetched from DaoManager.
     */
    public TicketReader(long customerID) {
        super(customerID);
    }

    /**
     * Full ticket without comments; same null-on-miss behaviour as the three-argument form.
     */
    public Ticket getTicket(long ticketID, User user) {
        return getTicket(ticketID, user, false);
    }

    /**
     * Loads one full ticket on a fresh connection that is closed in finally. The result is null
     * when the ID matches no row, when more than one row comes back, or when getConnection throws.
     * Reading also clears the ticket's stored new flag, so this call changes data. With
     * queryComments true the comment list is added, fetched by the commenter for the given user.
     */
    public Ticket getTicket(long ticketID, User user,
                            boolean queryComments) {
        Connection connection = null;

        try {
            connection = getConnection();

            List<Ticket> queryTickets = queryTickets(connection, ticketID, user, queryComments);

            if (queryTickets == null || queryTickets.size() != 1) {
                return null;
            } else {
                return queryTickets.get(0);
            }
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, null, null);
        }

        return null;
    }

    /**
     * Base query plus per-row enrichment. ticketID -1 selects every ticket of the customer; any
     * other value selects that single ID. Each row then triggers about a dozen helper queries on
     * the same connection, so the cost grows with the number of tickets. An SQLException in the
     * base query or in any helper ends the loop and is logged, and the tickets built so far are
     * still returned.
     */
    private List<Ticket> queryTickets(Connection connection, long ticketID, User user, boolean queryComments) {
        if (null == connection) {
            throw new NullPointerException("Connection Null.");
        }

        List<Ticket> tickets = new ArrayList<Ticket>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sql = new StringBuilder();
            // The same column list serves both SELECT and GROUP BY. The left join to fm_comment
            // gives one row per comment, and grouping by every selected ticket column folds them
            // back into one row per ticket while sum() adds up the comment time. A column added to
            // one use must be added to the other.
            String columns = "t.ID_C, t.user_id_c, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.CATEGORY_ID_C, t.SUB_CATEGORY_ID_C, t.DESCRIPTION_C, t.group_id_c, t.MAIL_BOX_C, t.MARK_C, t.TYPE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, t.LAST_MODIFIED_BY_C, t.LAST_COMMENT_BY_C, t.DUE_DATE_C, t.IS_NEW_C";
            sql.append("SELECT ").append(columns).append(", ");
            sql.append("sum(c.time_spend_c) as ts ");
            sql.append("FROM fm_ticket t ");
            sql.append("left join fm_comment c on c.ticket_id_c=t.id_c ");
            // -1 is the all-tickets value used by getAllTickets; only in that case is the query
            // limited to this customer.
            if (ticketID == -1L)
                sql.append("WHERE t.customer_id_c=").append(this.getCustomerID());
            else {
                sql.append("WHERE t.ID_C=").append(ticketID);
            }
            sql.append(" group by ").append(columns);

            ps = connection.prepareStatement(sql.toString());

            rs = ps.executeQuery();
            // Relation IDs go into locals first because the helpers below need them after the
            // scalar fields are set. getLong returns 0 for a NULL column, so an unset group or
            // category arrives as 0, not -1.
            while (rs.next()) {
                long groupId = -1L;
                long categoryID = -1L;
                long subCategoryID = -1L;
                long creatorID = -1L;

                short statusID = -1;
                long lastModifiedBy = -1L;
                long lastCommentBy = -1L;
                long typeID = -1L;

                groupId = rs.getLong("group_id_c");
                categoryID = rs.getLong("CATEGORY_ID_C");
                subCategoryID = rs.getLong("SUB_CATEGORY_ID_C");

                Ticket ticket = new Ticket();
                ticket.setID(rs.getLong("ID_C"));
                ticket.setCustomerID(this.getCustomerID());
                ticket.setSubject(rs.getString("SUBJECT_C"));
                // The description comes from TicketFile, which receives the ticket as built so far
                // with its ID and customer already set; the DESCRIPTION_C column is not read for
                // it.
                String desc = TicketFile.getDescription(ticket);
                ticket.setDescription(desc);
                ticket.setMailBox(rs.getString("MAIL_BOX_C"));
                ticket.setMarkAs(rs.getShort("MARK_C"));
                ticket.setDueDate(rs.getTimestamp("DUE_DATE_C"));
                ticket.setIsNew(rs.getInt("IS_NEW_C") == 1);
                ticket.setCreateDate(rs.getTimestamp("CREATE_DATE_C"));
                ticket.setLastModifiedDate(rs.getTimestamp("LAST_MODIFIED_DATE_C"));
                ticket.setPriority(rs.getShort("PRIORITY_C"));
                // ts is the grouped sum of comment time. A ticket without comments gets NULL,
                // which getInt turns into 0.
                ticket.setTimeSpent(rs.getInt("ts"));
                statusID = rs.getShort("STATUS_C");
                typeID = rs.getLong("TYPE_C");
                creatorID = rs.getLong("user_id_c");
                lastModifiedBy = rs.getLong("LAST_MODIFIED_BY_C");
                lastCommentBy = rs.getLong("LAST_COMMENT_BY_C");

                // A status ID with no fm_status row leaves the ticket's status unset instead of
                // failing.
                TicketStatus status = getTicketStatus(statusID, connection);
                if (null != status) {
                    ticket.setStatus(status);
                }

                User creator = findUser(creatorID, connection);

                if (null != creator) {
                    ticket.setCreator(creator);
                }

                // SYSTEM and RULE are matched by their fixed IDs and reused as shared objects.
                // Other positive IDs are looked up as real users, and any remaining value leaves
                // the field unset.
                if (lastModifiedBy == User.SYSTEM.getId())
                    ticket.setLastModifiedBy(User.SYSTEM);
                else if (lastModifiedBy == User.RULE.getId()) {
                    ticket.setLastModifiedBy(User.RULE);
                } else if (lastModifiedBy > 0L) {
                    ticket.setLastModifiedBy(findUser(lastModifiedBy, connection));
                }

                // Unlike the modifier, a comment by SYSTEM or RULE is not recorded here; only
                // positive user IDs are resolved.
                if ((lastCommentBy != User.SYSTEM.getId()) && (lastCommentBy != User.RULE.getId()) && (lastCommentBy > 0L)) {
                    ticket.setLastCommentBy(findUser(lastCommentBy, connection));
                }

                TicketType type = getTicketType(typeID, connection);

                if (null != type) {
                    ticket.setType(type);
                }

                // Addresses arrive grouped by mail type. A sender is set only when exactly one
                // FROM address exists, so with two or more the ticket has none. The CC and TO
                // lists are handed on as the lists built by getTicketMails.
                HashMap<Integer, ArrayList<String>> mails = getTicketMails(ticket.getID(), connection);

                if (null != mails) {
                    ArrayList recipients = mails.get(Ticket.MailType.FROM.getID());
                    if ((null != recipients) && (recipients.size() == 1)) {
                        String sender = (String) recipients.get(0);
                        ticket.setFrom(sender);
                    }

                    recipients = mails.get(Ticket.MailType.CC.getID());
                    if ((null != recipients) && (recipients.size() > 0)) {
                        ticket.setCcs(recipients);
                    }

                    recipients = mails.get(Ticket.MailType.TO.getID());
                    if ((null != recipients) && (recipients.size() > 0)) {
                        ticket.setRecipients(recipients);
                    }
                }
                // getLong gave 0 for a NULL group, so only positive IDs are looked up.
                if (groupId > 0L) {
                    Group group = findGroup(groupId, connection);
                    if (null != group)
                        ticket.setGroup(group);
                }
                HashSet<User> assignees = getAssignees(ticket.getID(), connection);
                if (null != assignees) {
                    ticket.setAssignTechs(assignees);
                }

                // The category lookup is limited to this customer, so a category ID of another
                // customer, or 0, yields null and leaves the field unset.
                TicketCategory category = getTicketCategory(categoryID, connection);

                if (null != category) {
                    ticket.setCategory(category);
                }

                // The sub-category is found only under the ticket's own category ID; a
                // sub-category ID belonging to a different category gives null.
                TicketSubCategory subCategory = getTicketSubCategory(categoryID, subCategoryID,
                        connection);

                if (null != subCategory) {
                    ticket.setSubCategory(subCategory);
                }

                ArrayList<Attach> attaches = getAttaches(ticket.getID(), connection);

                if ((attaches != null) && (attaches.size() > 0)) {
                    ticket.setAttaches(attaches);
                }

                HashMap<Long, TicketCustomProperty> propertyDashMap = getCustomProperties(ticket.getID(),
                        connection);

                if ((propertyDashMap != null) && (propertyDashMap.size() > 0)) {
                    ticket.setCustomProperties(propertyDashMap);
                }

                // -1 when the ticket is linked to no problem.
                ticket.setLinkedProblemID(getLinkedProblemId(ticket.getID(), connection));

                // Customer labels are always read. The given user's personal labels are read only
                // when user is non-null; getAllTickets passes null, so its tickets carry customer
                // labels only.
                ArrayList labels = getLabels(ticket.getID(), connection, user);
                if ((labels != null) && (labels.size() > 0)) {
                    ticket.setLabels(labels);
                }

                // The new flag is cleared in the database right after reading, while this ticket
                // object still reports isNew true to the caller. Every full read, including
                // getAllTickets and getProblem, therefore marks the returned tickets as seen.
                if ((ticket != null) && (ticket.isNew())) {
                    PreparedStatement updateStatement = connection.prepareStatement("UPDATE fm_ticket SET IS_NEW_C=0 WHERE ID_C=" + ticket.getID());
                    try {
                        updateStatement.executeUpdate();
                    } finally {
                        updateStatement.close();
                    }
                }

                // Comments are fetched through the commenter DAO rather than on this connection,
                // passing the user along; a null list leaves the comments unset.
                if (queryComments) {
                    ArrayList ticketComments = DaoManager.getInstance()
                            .getTicketDao(getCustomerID())
                            .getTicketCommenter()
                            .getAllTicketComments(ticket.getID(), user, true);

                    if (null != ticketComments) {
                        ticket.setComments(ticketComments);
                    }
                }

                tickets.add(ticket);
            }
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(null, ps, rs);
        }

        return tickets;
    }

    /**
     * Works on the caller's connection and leaves it open. Returns null when the ID has no row.
     * The lookup is by ID only, while the current customer ID is stamped on the result.
     */
    public TicketStatus getTicketStatus(short statusID, Connection connection)
            throws SQLException {
        PreparedStatement ps;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT NAME_C, DEFAULT_C, DELETED_C FROM fm_status WHERE ID_C=?");
        ps = connection.prepareStatement(sql.toString());
        ps.setLong(1, statusID);

        ResultSet rs = ps.executeQuery();

        TicketStatus status = null;
        if (rs.next()) {
            status = new TicketStatus();
            status.setID(statusID);
            status.setName(rs.getString("NAME_C"));
            status.setDefault(rs.getInt("DEFAULT_C") == 1);
            status.setCustomerID(this.getCustomerID());
            status.setDeleted(rs.getInt("DELETED_C") == 1);
        }

        ps.close();
        rs.close();

        return status;
    }

    /**
     * Only the -1 value short-circuits to null; 0 and every other ID are handed to the user DAO on
     * the same connection.
     */
    private User findUser(long userID, Connection connection)
            throws SQLException {
        if (userID == -1L) {
            return null;
        }
        return DaoManager.getInstance().getUserDao(getCustomerID())
                .getUser(userID, connection);
    }

    /**
     * Delegates to the ticket typer on the caller's connection, which stays open.
     */
    public TicketType getTicketType(long typeID, Connection connection)
            throws SQLException {
        return DaoManager.getInstance().getTicketDao(getCustomerID())
                .getTicketTyper().getTicketType(typeID, connection);
    }

    /**
     * Builds a map from mail type ID to the addresses of that type, in row order. An unfamiliar
     * type value still gets its own list. A ticket without mail rows yields an empty map, never
     * null.
     */
    private HashMap<Integer, ArrayList<String>> getTicketMails(long ticketID,
                                                               Connection connection)
            throws SQLException {
        PreparedStatement ps;

        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT ID_C, EMAIL_C, TYPE_C FROM fm_ticket_mail WHERE TICKET_ID_C=?");
        ps = connection.prepareStatement(sql
                .toString());
        ps.setLong(1, ticketID);

        ResultSet rs = ps.executeQuery();

        HashMap mails = new HashMap();
        while (rs.next()) {
            int mailType = rs.getInt("TYPE_C");
            // The list is created on the first address of each type, so every list in the map has
            // at least one entry.
            ArrayList addresses = (ArrayList) mails.get(Integer.valueOf(mailType));
            if (null == addresses) {
                addresses = new ArrayList();
                mails.put(Integer.valueOf(mailType), addresses);
            }
            addresses.add(rs.getString("EMAIL_C"));
        }

        ps.close();
        rs.close();

        return mails;
    }

    /**
     * Groups are looked up through the customer DAO on the same connection.
     */
    private Group findGroup(long groupID, Connection connection) throws SQLException {
        return DaoManager.getInstance().getCustomerDao().getGroup(groupID, connection);
    }

    /**
     * All assignee IDs are read first and users are resolved only afterwards, so the result set is
     * fully consumed before the user DAO runs its own queries on this connection. Returns null
     * when the ticket has no assignee rows, and a set that can be empty when no ID resolves to a
     * user. Users equal under User.equals collapse into one entry.
     */
    private HashSet<User> getAssignees(long ticketID, Connection connection) throws SQLException {
        List<Long> userIDs = new ArrayList<Long>();
        PreparedStatement ps;
        ps = connection.prepareStatement("select user_id_c from fm_ticket_assignee where ticket_id_c=?");
        ps.setLong(1, ticketID);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            userIDs.add(Long.valueOf(rs.getLong("user_id_c")));
        }

        if (userIDs.size() > 0) {
            HashSet assignees = new HashSet();
            User assignee;
            for (long userID : userIDs) {
                assignee = DaoManager.getInstance().getUserDao(getCustomerID()).getUser(userID, connection);
                if (assignee != null) {
                    assignees.add(assignee);
                }
            }
            return assignees;
        }
        return null;
    }

    /**
     * Lookup on the caller's connection; matches only categories of the current customer and
     * returns null otherwise, for example for the 0 a ticket without a category carries.
     */
    public TicketCategory getTicketCategory(long categoryID,
                                            Connection connection)
            throws SQLException {
        PreparedStatement ps;

        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT ID_C, CATEGORY_C, CUSTOMER_ID_C, DESCRIPTION_C FROM fm_category WHERE ID_C=? AND CUSTOMER_ID_C=?");
        ps = connection.prepareStatement(sql
                .toString());
        ps.setLong(1, categoryID);
        ps.setLong(2, getCustomerID());

        ResultSet rs = ps.executeQuery();

        TicketCategory category = null;
        if (rs.next()) {
            category = new TicketCategory();
            category.setID(categoryID);
            category.setCategory(rs.getString("CATEGORY_C"));
            category.setCustomerID(this.getCustomerID());
            category.setDescription(rs
                    .getString("DESCRIPTION_C"));
        }

        ps.close();
        rs.close();

        return category;
    }

    /**
     * Matches a sub-category only inside the given category; a sub-category ID that belongs to
     * another category returns null.
     */
    public TicketSubCategory getTicketSubCategory(long categoryID,
                                                  long subCategoryID, Connection connection)
            throws SQLException {
        PreparedStatement ps;

        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT ID_C, CATEGORY_C, DESCRIPTION_C FROM fm_sub_category WHERE ID_C=? AND CATEGORY_ID_C=?");
        ps = connection.prepareStatement(sql
                .toString());
        ps.setLong(1, subCategoryID);
        ps.setLong(2, categoryID);

        ResultSet rs = ps.executeQuery();

        TicketSubCategory subCategory = null;
        if (rs.next()) {
            subCategory = new TicketSubCategory();
            subCategory.setID(subCategoryID);
            subCategory.setCategory(rs.getString("CATEGORY_C"));
            subCategory.setCategoryID(categoryID);
            subCategory.setDescription(rs
                    .getString("DESCRIPTION_C"));
        }

        ps.close();
        rs.close();

        return subCategory;
    }

    /**
     * Reads only attachments with type_c 0, the same condition the paged list uses for its
     * attachment count. Returns an empty list, never null, when there are none.
     */
    private ArrayList<Attach> getAttaches(long ticketID,
                                          Connection connection)
            throws SQLException {
        ArrayList attaches = new ArrayList();
        PreparedStatement ps;

        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT a.ID_C, a.NAME_C, a.DISPLAY_NAME_C, a.UPLOAD_DATE_C FROM fm_ticket_attach a  ");
        sql.append("WHERE a.TICKET_ID_C=? and type_c=0");
        ps = connection.prepareStatement(sql
                .toString());
        ps.setLong(1, ticketID);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            TicketAttach attach = new TicketAttach();
            attach.setID(rs.getLong("ID_C"));
            attach.setName(rs.getString("NAME_C"));
            attach
                    .setDisplayName(rs.getString("DISPLAY_NAME_C"));
            attach.setUploadDate(rs.getTimestamp("UPLOAD_DATE_C"));
            attach.setTicketId(ticketID);
            attaches.add(attach);
        }

        ps.close();
        rs.close();

        return attaches;
    }

    /**
     * Joins each stored property with its attribute definition. Values are stored as XML and
     * turned back into objects by ObjectXMLConvertor. The map key is the attribute ID, so if a
     * ticket has two property rows for one attribute, the later row overwrites the earlier.
     */
    private HashMap<Long, TicketCustomProperty> getCustomProperties(long ticketID,
                                                                    Connection connection)
            throws SQLException {
        PreparedStatement ps;
        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT a.ID_C, a.NAME_C, a.TYPE_C, a.DEFAULT_VALUE_C, a.VISIBLE_C, ");
        sql.append("p.ID_C AS PID, p.VALUE_C ");
        sql.append("FROM fm_custom_attribute a ");
        sql
                .append("INNER JOIN fm_custom_property p ON p.CUSTOM_ATTR_ID_C=a.ID_C WHERE p.TICKET_ID_C=?");
        // 1003 and 1008 are the JDBC constants ResultSet.TYPE_FORWARD_ONLY and
        // ResultSet.CONCUR_UPDATABLE.
        ps = connection.prepareStatement(sql
                .toString(), 1003, 1008);
        ps.setLong(1, ticketID);

        ResultSet rs = ps.executeQuery();

        HashMap properties = new HashMap();
        while (rs.next()) {
            // Read before the try so the catch can delete exactly the row that failed.
            long propertyID = rs.getLong("PID");
            // Everything that can fail for one row sits inside this try, so a bad value costs only
            // that property and the loop goes on with the next row.
            try {
                TicketCustomProperty property = new TicketCustomProperty();
                property.setID(propertyID);
                property.setTicketID(ticketID);
                CustomAttribute attribute = new CustomAttribute();
                attribute.setID(rs.getLong("ID_C"));
                attribute.setName(rs.getString("NAME_C"));
                attribute.setType(rs.getShort("TYPE_C"));
                attribute.setVisibleToUser(rs
                        .getInt("VISIBLE_C") == 1);
                attribute.setCustomerID(getCustomerID());
                attribute.setDefaultValue(rs
                        .getString("DEFAULT_VALUE_C"));
                String str = rs.getString("VALUE_C");
                Object value = ObjectXMLConvertor.getInstance().fromXML(str);
                // The cast expects a Serializable result; a ClassCastException lands in the catch
                // below like any decoding failure.
                property.setValue((Serializable) value);
                property.setCustomAttribute(attribute);
                properties.put(Long.valueOf(attribute.getID()),
                        property);
            } catch (Exception e) {
                _logger.error("", e);

                // a property whose value cannot be read is removed
                StringBuilder str = new StringBuilder();
                str.append("DELETE FROM fm_custom_property WHERE ID_C=?");
                // Runs on the same connection while the outer select is still open. If the delete
                // itself fails, its SQLException leaves this method.
                PreparedStatement deleteStatement = connection.prepareStatement(str.toString());
                try {
                    deleteStatement.setLong(1, propertyID);

                    deleteStatement.executeUpdate();
                } finally {
                    deleteStatement.close();
                }
            }
        }

        ps.close();
        rs.close();

        return properties;
    }

    /**
     * Returns the first linked problem ID, or -1 when the ticket has no link. If several rows
     * exist, which comes first is up to the database.
     */
    private long getLinkedProblemId(long ticketID,
                                    Connection connection)
            throws SQLException {
        PreparedStatement ps;
        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT PROBLEM_ID_C FROM fm_problem_ticket WHERE TICKET_ID_C=?");
        ps = connection.prepareStatement(sql
                .toString());
        ps.setLong(1, ticketID);

        ResultSet rs = ps.executeQuery();

        long problemID = -1L;
        if (rs.next()) {
            problemID = rs.getLong("PROBLEM_ID_C");
        }

        ps.close();
        rs.close();

        return problemID;
    }

    /**
     * Returns the ticket's customer labels followed by the user's own labels, read in two queries.
     * The first joins fm_customer_label, so only labels registered as customer labels appear; the
     * second joins fm_user_label for the user's ID. A label present in both tables appears twice,
     * once of each kind.
     */
    private ArrayList<TicketLabel> getLabels(long ticketID, Connection connection, User user)
            throws SQLException {
        PreparedStatement ps;
        StringBuilder sql = new StringBuilder();
        sql
                .append("SELECT l.ID_C, l.NAME_C, l.COLOR_C, l.FONT_C, l.INDEX_C FROM fm_label l ");
        sql
                .append("INNER JOIN fm_ticket_label tl ON l.ID_C=tl.LABEL_ID_C ");
        sql
                .append("INNER JOIN fm_customer_label cl ON l.ID_C=cl.LABEL_ID_C ");
        sql.append("WHERE tl.TICKET_ID_C=? ");
        ps = connection.prepareStatement(sql
                .toString());
        ps.setLong(1, ticketID);

        ResultSet rs = ps.executeQuery();

        ArrayList labels = new ArrayList();
        while (rs.next()) {
            TicketCustomerLabel customerLabel = new TicketCustomerLabel();
            customerLabel.setID(rs.getLong("ID_C"));
            customerLabel.setName(rs.getString("NAME_C"));
            customerLabel.setColor(rs.getString("COLOR_C"));
            customerLabel.setIndex(rs.getShort("INDEX_C"));
            customerLabel.setFont(rs.getShort("FONT_C"));
            customerLabel.setCustomerID(getCustomerID());
            labels.add(customerLabel);
        }

        // The first statement and result set are closed here because ps and rs are reassigned for
        // the second query.
        if (user != null) {
            sql = new StringBuilder();
            sql
                    .append("SELECT l.ID_C, l.NAME_C, l.COLOR_C, l.FONT_C, l.INDEX_C FROM fm_label l ");
            sql
                    .append("INNER JOIN fm_ticket_label tl ON l.ID_C=tl.LABEL_ID_C ");
            sql
                    .append(" INNER JOIN fm_user_label ul ON l.ID_C=ul.LABEL_ID_C");
            sql.append(" WHERE tl.TICKET_ID_C=? AND ul.USER_id_C=?");
            rs.close();
            ps.close();
            ps = connection.prepareStatement(sql
                    .toString());
            ps.setLong(1, ticketID);
            ps.setLong(2, user.getId());
            rs = ps.executeQuery();
            while (rs.next()) {
                TicketUserLabel userLabel = new TicketUserLabel();
                userLabel.setID(rs.getLong("ID_C"));
                userLabel.setName(rs.getString("NAME_C"));
                userLabel.setColor(rs.getString("COLOR_C"));
                userLabel.setIndex(rs.getShort("INDEX_C"));
                userLabel.setFont(rs.getShort("FONT_C"));
                userLabel.setUser(user);
                labels.add(userLabel);
            }
        }

        ps.close();
        rs.close();

        return labels;
    }

    /**
     * Loads every ticket of this customer in full, with comments, and with customer labels only
     * since no user is given. Like every full read it clears the new flag of each ticket. The
     * empty list declared here is returned only when getConnection throws.
     */
    public List<Ticket> getAllTickets() {
        Connection connection = null;

        ArrayList<Ticket> tickets = new ArrayList<Ticket>();

        try {
            connection = getConnection();

            return queryTickets(connection, -1L, null, true);
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, null, null);
        }

        return tickets;
    }

    /**
     * Paged search by a TicketSearchCondition. Returns the total match count and appends the
     * current page to ticketSummaries.
     */
    public int searchTickets(SimplePagingConfig config, List<Ticket> ticketSummaries,
                             TicketSearchCondition condition) {
        return pageTickets(config, ticketSummaries, condition, null);
    }

    /**
     * Paged list by a TicketFilter, with the same contract as searchTickets.
     */
    public int filterTickets(SimplePagingConfig config, List<Ticket> ticketSummaries,
                             TicketFilter filter) {
        return pageTickets(config, ticketSummaries, null, filter);
    }

    /**
     * Runs two queries built from the same rules: a COUNT over all matches, then the requested
     * page. The caller's list gets summary tickets and the return value is the total count. That
     * is 0 when nothing matches, leaving the list untouched, and also 0 when the count query
     * fails; if only the page query fails, the count is still returned. The mode is chosen in this
     * order: a search condition with at least one entry, else a filter, else the quick filter
     * named by the 'filter' parameter.
     */
    private int pageTickets(SimplePagingConfig config,
                            List<Ticket> ticketSummaries,
                            TicketSearchCondition condition, TicketFilter filter) {
        int offset = config.getOffset();
        int limit = config.getLimit();
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet resultSet = null;

        int rowCount = 0;
        try {
            // The 'user' parameter is a user name. Role 2 gets a preference permission used for
            // group visibility, role 3 is limited to own or shared-organization tickets, and other
            // roles or an unknown name get no extra restriction.
            String userName = config.getParameter("user");

            PrefPermission permission = null;
            User endUser = null;
            User technician = null;
            User user = null;
            List<Organization> sharedOrganizations = new ArrayList<Organization>();

            if (null != userName) {
                user = DaoManager.getInstance().getUserDao(getCustomerID())
                        .getUser(userName);
                if (user != null) {
                    if (user.getRole() == 2) {
                        technician = user;
                        permission = DaoManager.getInstance().getPrefDao(getCustomerID())
                                .getPrefPermission(user);
                    } else if (user.getRole() == 3) {
                        endUser = user;

                        // Only organizations flagged shared widen visibility. An end user whose
                        // organizations are all unshared sees only tickets they created.
                        if ((user.getOrganizations() != null)
                                && (user.getOrganizations().size() > 0)) {
                            for (Organization organization : user.getOrganizations()) {
                                if (organization.shared()) {
                                    sharedOrganizations.add(organization);
                                }
                            }
                        }
                    }
                }
            }

            // With no filter parameter 'all' is used, which adds no quick-filter condition.
            String filterName = config.getParameter("filter");
            if (filterName == null) {
                filterName = "all";
            }

            connection = getConnection();

            StringBuilder countBuilder = new StringBuilder();
            countBuilder.append("SELECT COUNT(t.ID_C) AS CNT ");
            countBuilder.append("FROM fm_ticket t ");

            StringBuilder countWhereBuilder = new StringBuilder();
            countWhereBuilder.append(" WHERE t.CUSTOMER_ID_C=").append(
                    getCustomerID());

            // Marked tickets are hidden by default. The three mark filters select MARK_C 1, 100 or
            // 101 in appendStatusCondition, so MARK_C=0 would leave them with nothing; a label
            // search condition also shows marked tickets. The same test is repeated for the page
            // query, and the two must stay identical for the count to describe the pages.
            if ((!"non_ticket".equals(filterName)) && (!"spam".equals(filterName))
                    && (!"trash".equals(filterName)) && (!hasLabelCondition(condition))) {
                countWhereBuilder.append(" AND t.MARK_C=0");
            }

            appendPermissionFilter(countWhereBuilder, permission,
                    technician);

            // With shared organizations the creator's organization memberships decide visibility.
            // For shared organizations 4 and 9 the WHERE gets ' and (o.id_c=4 or o.id_c=9 ) '. The
            // count query has no user join yet, so user_t u is joined here; the page query already
            // has it and adds only the organization tables.
            if (null != endUser) {
                if (sharedOrganizations.size() > 0) {
                    countBuilder
                            .append(" inner join user_t u on t.user_id_c=u.id_c ");
                    countBuilder
                            .append(" inner join fm_user_organization uo on uo.user_id_c=u.id_c ");
                    countBuilder
                            .append(" inner join fm_organization o on uo.organization_id_c=o.id_c ");
                    countWhereBuilder.append(" and (");
                    int sharedOrgCount = sharedOrganizations.size();
                    for (int i = 0; i < sharedOrgCount; i++) {
                        countWhereBuilder.append("o.id_c=").append(sharedOrganizations.get(i).getId());

                        if (i < sharedOrgCount - 1)
                            countWhereBuilder.append(" or ");
                    }
                    countWhereBuilder.append(" ) ");
                } else {
                    countWhereBuilder.append(" and t.user_id_c=").append(endUser.getId()).append(" ");
                }

            }

            // The searcher adds its joins to countBuilder and its conditions to countWhereBuilder,
            // and returns its placeholder values keyed by JDBC parameter index. The WHERE builder
            // is appended only after that call, so added joins end up before WHERE.
            if ((condition != null) && (condition.getConditions() != null) && (condition.getConditions().size() > 0)) {
                Map<Integer, Object> map = DaoManager.getInstance().getTicketDao(getCustomerID())
                        .getTicketSearcher()
                        .appendSearchCondition(condition, countBuilder, countWhereBuilder, user);
                countBuilder.append((CharSequence) countWhereBuilder);

                ps = connection.prepareStatement(countBuilder
                        .toString());
                for (Entry<Integer, Object> entry : map.entrySet()) {
                    ps.setObject(entry.getKey().intValue(),
                            entry.getValue());
                }
            } else if (filter != null) {
                // Filter values are numbers written into the SQL text, so this branch binds no
                // parameters.
                appendFilterCondition(countWhereBuilder, filter);

                countBuilder.append((CharSequence) countWhereBuilder);

                ps = connection.prepareStatement(countBuilder
                        .toString());
            } else {
                // Quick filter mode: an optional case-insensitive substring match on the subject,
                // then the named quick filter.
                String query = config.getParameter("query");

                if (query != null) {
                    countWhereBuilder.append(" AND UPPER(t.SUBJECT_C) LIKE UPPER(?)");
                }

                // countFlag is false here so appendStatusCondition adds no ORDER BY to the count
                // query.
                Map<Integer, Object> map = appendQuickFilterCondition(filterName, countBuilder,
                        countWhereBuilder, config.getParameters(), false, user);
                countBuilder.append((CharSequence) countWhereBuilder);

                ps = connection.prepareStatement(countBuilder
                        .toString());
                // the subject placeholder comes before those of the quick filter
                int paramShift = 0;
                if (query != null) {
                    ps.setString(1, "%" + query + "%");
                    paramShift = 1;
                }
                // Worked case: with query 'vpn' and filter 'open' the WHERE ends in 'LIKE UPPER(?)
                // AND t.STATUS_C=?'. '%vpn%' goes to index 1, and the map's entry 1, status 0, is
                // bound to index 2.
                for (Entry<Integer, Object> entry : map.entrySet()) {
                    ps.setObject(entry.getKey().intValue() + paramShift,
                            entry.getValue());
                }
            }

            resultSet = ps.executeQuery();

            // COUNT returns a single row; the check only guards against an empty result.
            if (resultSet.next()) {
                rowCount = resultSet.getInt("CNT");
            }

            // Nothing to page: return before building the second query, leaving ticketSummaries
            // untouched.
            if (rowCount == 0) {
                return rowCount;
            }

            // The count statement is closed here because ps is reassigned below and the finally
            // block closes only the last one.
            ps.close();

            // Summary columns only. The creator, modifier and commenter names come from joined
            // user rows instead of per-row lookups, the sender from a join on FROM mails, and the
            // attachment count from count(distinct ta.id_c). It is distinct because the comment
            // and mail joins repeat each attachment row.
            String selectColumns = "t.ID_C, t.USER_id_C, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, t.LAST_MODIFIED_BY_C, t.LAST_COMMENT_BY_C, t.IS_NEW_C, t.HOT_C, t.assignees_c,";
            selectColumns = selectColumns + "status.ID_C AS STATUS_ID, status.NAME_C AS STATUS_NAME, status.DEFAULT_C AS STATUS_DEFAULT, status.DELETED_C AS STATUS_DELETED, ";
            selectColumns = selectColumns + "count(distinct ta.id_c) as acnt, ";
            selectColumns = selectColumns + "ca.ID_C AS CID, ca.CATEGORY_C, ";
            selectColumns = selectColumns + "u.name_c as creator, ";
            selectColumns = selectColumns + "u2.name_c as lastModifiedBy, ";
            selectColumns = selectColumns + "u3.name_c as lastCommentBy, ";
            selectColumns = selectColumns + "tm.email_c, ";
            // Time spent uses a correlated subquery instead of summing the joined fm_comment rows,
            // because the attachment join repeats each comment row and would multiply the total.
            selectColumns = selectColumns + "(select sum(c2.time_spend_c) from fm_comment c2 where c2.ticket_id_c=t.id_c) as ts ";

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT ");
            stringBuilder.append(selectColumns);

            stringBuilder.append("FROM fm_ticket t ");
            stringBuilder
                    .append("INNER JOIN fm_status status ON t.STATUS_C=status.ID_C ");
            stringBuilder
                    .append("left join fm_ticket_attach ta on (t.id_c=ta.ticket_id_c and ta.type_c=0) ");
            stringBuilder
                    .append("LEFT JOIN fm_category ca ON t.CATEGORY_ID_C=ca.ID_C ");
            // A ticket appears only if its status row and creator row exist. The attachment,
            // category, modifier, commenter, comment and mail joins are outer, so missing rows
            // just give NULL columns.
            stringBuilder.append("inner join user_t u on u.id_c=t.user_id_c ");
            stringBuilder
                    .append("left join user_t u2 on u2.id_c=t.last_modified_by_c ");
            stringBuilder
                    .append("left join user_t u3 on u3.id_c=t.last_comment_by_c ");
            stringBuilder.append("left join fm_comment c on c.ticket_id_c=t.id_c ");
            // Only FROM mails are joined. Since email_c is a group-by column, a ticket with two
            // FROM addresses comes back as two rows.
            stringBuilder
                    .append("left join fm_ticket_mail tm on (t.id_c=tm.ticket_id_c and tm.type_c=")
                    .append(Ticket.MailType.FROM.getID()).append(") ");

            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append("WHERE t.CUSTOMER_ID_C=").append(
                    getCustomerID());

            if ((!"non_ticket".equals(filterName)) && (!"spam".equals(filterName))
                    && (!"trash".equals(filterName)) && (!hasLabelCondition(condition))) {
                whereBuilder.append(" AND t.MARK_C=0");
            }

            appendPermissionFilter(whereBuilder, permission,
                    technician);

            if (null != endUser) {
                if (sharedOrganizations.size() > 0) {
                    stringBuilder
                            .append(" inner join fm_user_organization uo on uo.user_id_c=u.id_c ");
                    stringBuilder
                            .append(" inner join fm_organization o on uo.organization_id_c=o.id_c ");
                    whereBuilder.append(" and (");
                    int sharedOrgCount = sharedOrganizations.size();
                    for (int i = 0; i < sharedOrgCount; i++) {
                        whereBuilder.append("o.id_c=").append(sharedOrganizations.get(i).getId());

                        if (i < sharedOrgCount - 1)
                            whereBuilder.append(" or ");
                    }
                    whereBuilder.append(" ) ");
                } else {
                    whereBuilder.append(" and t.user_id_c=").append(endUser.getId()).append(" ");
                }

            }

            // Every non-aggregate selected column has to be listed for count(distinct ta.id_c) to
            // be valid, and the list uses select aliases such as STATUS_ID and creator. A column
            // added to selectColumns has to be added here as well.
            String groupByColumns = "t.ID_C, t.USER_id_C, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, t.LAST_MODIFIED_BY_C, t.LAST_COMMENT_BY_C, t.IS_NEW_C, t.HOT_C, t.assignees_c, STATUS_ID, STATUS_NAME, STATUS_DEFAULT, STATUS_DELETED, CID, ca.CATEGORY_C, creator, lastModifiedBy, lastCommentBy, email_c ";

            // Same three modes as for the count, in the same order. Each appends GROUP BY and then
            // the sort, and paging is applied to the finished text, so offset and limit act on
            // grouped, sorted rows.
            if ((condition != null) && (condition.getConditions() != null) && (condition.getConditions().size() > 0)) {
                Map<Integer, Object> map = DaoManager.getInstance().getTicketDao(getCustomerID())
                        .getTicketSearcher()
                        .appendSearchCondition(condition, stringBuilder, whereBuilder, user);
                whereBuilder.append(" group by ").append(groupByColumns);
                appendSortOrder(config.getParameter("sortField"),
                        config.getParameter("sortDir"), whereBuilder);
                stringBuilder.append(whereBuilder);

                ps = connection.prepareStatement(SQL.getInstance()
                        .getPagingSQL(stringBuilder.toString(), offset, limit));
                for (Entry<Integer, Object> entry : map.entrySet()) {
                    ps.setObject(entry.getKey().intValue(),
                            entry.getValue());
                }
            } else if (filter != null) {
                appendFilterCondition(whereBuilder, filter);

                whereBuilder.append(" group by ").append(groupByColumns);
                appendSortOrder(config.getParameter("sortField"),
                        config.getParameter("sortDir"), whereBuilder);

                stringBuilder.append(whereBuilder);

                ps = connection.prepareStatement(SQL.getInstance()
                        .getPagingSQL(stringBuilder.toString(), offset, limit));
            } else {
                String query = config.getParameter("query");

                if (query != null) {
                    whereBuilder.append(" AND UPPER(t.SUBJECT_C) LIKE UPPER(?)");
                }

                // countFlag true lets appendStatusCondition add a column sort when the filter name
                // matches none of its branches.
                Map<Integer, Object> map = appendQuickFilterCondition(filterName, stringBuilder,
                        whereBuilder, config.getParameters(), true, user);
                whereBuilder.append(" group by ").append(groupByColumns);
                appendSortOrder(config.getParameter("sortField"),
                        config.getParameter("sortDir"), whereBuilder);

                stringBuilder.append(whereBuilder);

                String pagingSql = SQL.getInstance().getPagingSQL(stringBuilder.toString(),
                        offset, limit);

                ps = connection.prepareStatement(pagingSql);
                // the subject placeholder comes before those of the quick filter
                int paramShift = 0;
                if (query != null) {
                    ps.setString(1, "%" + query + "%");
                    paramShift = 1;
                }
                for (Entry<Integer, Object> entry : map.entrySet()) {
                    ps.setObject(entry.getKey().intValue() + paramShift,
                            entry.getValue());
                }
            }

            resultSet = ps.executeQuery();

            // Each row becomes a light ticket: the status is built from joined columns, the type
            // carries only its ID, and users carry only ID and name. No helper queries run here,
            // unlike queryTickets.
            while (resultSet.next()) {
                Ticket ticket = new Ticket();
                ticket.setID(resultSet.getLong("ID_C"));
                ticket.setCustomerID(getCustomerID());
                ticket.setSubject(resultSet.getString("SUBJECT_C"));

                ticket.setPriority(resultSet.getShort("PRIORITY_C"));

                short statusID = resultSet.getShort("STATUS_C");

                TicketStatus status = new TicketStatus();
                status.setID(statusID);
                status.setName(resultSet.getString("STATUS_NAME"));

                status.setDefault(resultSet.getInt("STATUS_DEFAULT") == 1);

                status.setDeleted(resultSet.getInt("STATUS_DELETED") == 1);

                ticket.setStatus(status);

                ticket.setMarkAs(resultSet.getShort("MARK_C"));

                ticket.setIsNew(resultSet.getInt("IS_NEW_C") == 1);
                ticket.setHot(resultSet.getInt("HOT_C") == 1);

                TicketType type = new TicketType();
                type.setID(resultSet.getLong("TYPE_C"));
                ticket.setType(type);

                ticket.setDueDate(resultSet.getTimestamp("DUE_DATE_C"));

                ticket.setCreateDate(resultSet.getTimestamp("CREATE_DATE_C"));

                ticket.setLastModifiedDate(resultSet.getTimestamp("LAST_MODIFIED_DATE_C"));

                ticket.setAssignees(resultSet.getString("assignees_c"));

                ticket.setHasAttaches(resultSet.getInt("acnt"));

                // Any non-negative creator ID passes, and the inner join to user_t means a creator
                // name row exists.
                if (resultSet.getLong("user_id_c") > -1L) {
                    User creator = new User();
                    creator.setName(resultSet.getString("creator"));
                    creator.setId(resultSet.getLong("user_id_c"));
                    ticket.setCreator(creator);
                }

                ticket.setFrom(resultSet.getString("email_c"));

                // SYSTEM and RULE map to their shared objects. For other non-negative IDs a user
                // is built only when the joined name is non-blank, which drops IDs with no
                // matching user_t row.
                long lastModifiedByID = resultSet.getLong("last_modified_by_c");
                if (lastModifiedByID == User.SYSTEM.getId())
                    ticket.setLastModifiedBy(User.SYSTEM);
                else if (lastModifiedByID == User.RULE.getId()) {
                    ticket.setLastModifiedBy(User.RULE);
                } else if (lastModifiedByID >= 0L) {
                    String name = resultSet.getString("lastModifiedBy");
                    if ((name != null) && (name.trim().length() > 0)) {
                        User modifier = new User();
                        modifier.setId(lastModifiedByID);
                        modifier.setName(name);
                        ticket.setLastModifiedBy(modifier);
                    }
                }

                // Unlike queryTickets, SYSTEM and RULE are kept here as last commenter.
                long lastCommentByID = resultSet.getLong("last_comment_by_c");
                if (lastCommentByID == User.SYSTEM.getId())
                    ticket.setLastCommentBy(User.SYSTEM);
                else if (lastCommentByID == User.RULE.getId()) {
                    ticket.setLastCommentBy(User.RULE);
                } else if (lastCommentByID >= 0L) {
                    String name = resultSet.getString("lastCommentBy");
                    if ((name != null) && (name.trim().length() > 0)) {
                        User commenter = new User();
                        commenter.setId(lastCommentByID);
                        commenter.setName(name);
                        ticket.setLastCommentBy(commenter);
                    }
                }

                // CID is NULL when the left join finds no category, and getLong turns that into 0;
                // 0 and -1 both mean no category.
                long categoryID = resultSet.getLong("CID");

                if ((categoryID != 0L) && (categoryID != -1L)) {
                    TicketCategory category = new TicketCategory();
                    category.setID(categoryID);
                    category.setCategory(resultSet.getString("CATEGORY_C"));

                    ticket.setCategory(category);
                }

                ticket.setTimeSpent(resultSet.getInt("ts"));

                ticketSummaries.add(ticket);
            }
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, resultSet);
        }

        return rowCount;
    }

    /**
     * True when any entry of the search condition targets the LABEL property; a null or empty
     * condition gives false. pageTickets uses it to keep marked tickets visible for label
     * searches.
     */
    private boolean hasLabelCondition(TicketSearchCondition condition) {
        if ((condition == null)
                || (condition.getConditions() == null)
                || (condition.getConditions().size() == 0)) {
            return false;
        }
        for (Iterator iterator = condition.getConditions().iterator(); iterator
                .hasNext(); ) {
            Condition cond = (Condition) iterator.next();
            if (cond.getProperty() == Ticket.Property.LABEL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whitelist from UI sort field names to SQL expressions. creator, lastModifiedBy and
     * lastCommentBy are select aliases of the page query, so the map fits only that query.
     */
    private static final HashMap<String, String> SORT_MAP = new HashMap<String, String>();

    static {
        SORT_MAP.put("creator", "creator");
        SORT_MAP.put("lastModifiedBy", "lastModifiedBy");
        SORT_MAP.put("lastCommentBy", "lastCommentBy");
        SORT_MAP.put("lastModifiedDate", "t.LAST_MODIFIED_DATE_C");
        SORT_MAP.put("subject", "t.SUBJECT_C");
        SORT_MAP.put("category", "ca.CATEGORY_C");
        SORT_MAP.put("status", "t.STATUS_C");
        SORT_MAP.put("priority", "t.PRIORITY_C");
        SORT_MAP.put("createDate", "t.CREATE_DATE_C");
        SORT_MAP.put("dueDate", "t.DUE_DATE_C");
    }

    /**
     * Adds ORDER BY only for a known field; a null or unknown field leaves the order to the
     * database. The direction is DESC only for 'desc' in any case, and anything else, null
     * included, gives ASC. For example ('dueDate', 'DESC') appends ' ORDER BY t.DUE_DATE_C DESC'.
     */
    private void appendSortOrder(String sortField, String sortDirect,
                                 StringBuilder sqlBuilder) {
        String sortKey = null;
        if (sortField != null) {
            sortKey = SORT_MAP.get(sortField);
        }

        if (sortKey != null)
            sqlBuilder.append(" ORDER BY ").append(sortKey).append(" ")
                    .append("desc".equalsIgnoreCase(sortDirect) ? "DESC" : "ASC");
    }

    /**
     * Limits a technician to group tickets when the permission view is GROUP; any other view, or
     * no permission, adds nothing. assign must be non-null in the GROUP case. Groups 5 and 7 with
     * non-group viewing allowed give ' and ( t.group_id_c=5 or  t.group_id_c=7 or t.group_id_c<0 )
     * '.
     */
    private void appendPermissionFilter(StringBuilder builder,
                                        PrefPermission permission, User assign) {
        if ((null == permission) || (null == permission.getPermissionView())) {
            return;
        }

        switch (permission.getPermissionView().getView()) {
            case GROUP:
                List groups = assign.getGroups();
                // A technician with no groups sees only tickets with a negative group ID when
                // non-group viewing is allowed, and otherwise only those below -1.
                if ((null == groups) || (groups.size() == 0)) {
                    if (permission.getPermissionView().canViewNonGroupTickets()) {
                        builder.append(" and t.group_id_c<0 ");
                    } else {
                        builder.append(" and t.group_id_c<-1 ");
                    }
                } else {
                    builder.append(" and (");
                    int size = groups.size();
                    for (int i = 0; i < size; i++) {
                        builder.append(" t.group_id_c=").append(((Group) groups.get(i)).getID());
                        if (i < size - 1) {
                            builder.append(" or ");
                        }
                    }
                    if (permission.getPermissionView().canViewNonGroupTickets()) {
                        builder.append(" or t.group_id_c<0 ");
                    }
                    builder.append(") ");
                }
                break;
            default:
        }
    }

    /**
     * Turns each non-empty array of the filter into an OR group and joins the groups with AND, all
     * as literal numbers. Statuses {0,1} and priorities {2} append ' AND (t.STATUS_C=0 OR
     * t.STATUS_C=1) AND (t.PRIORITY_C=2)'. Null or empty arrays, or a null filter, add nothing.
     */
    private void appendFilterCondition(StringBuilder stringBuilder, TicketFilter f)
            throws SQLException {
        if (null == f) {
            return;
        }
        short[] statuses = f.getStatuses();
        if ((statuses != null) && (statuses.length > 0)) {
            stringBuilder.append(" AND (");
            for (int i = 0; i < statuses.length; i++) {
                stringBuilder.append("t.STATUS_C=").append(statuses[i]);
                if (i < statuses.length - 1) {
                    stringBuilder.append(" OR ");
                }
            }
            stringBuilder.append(")");
        }

        short[] types = f.getTypes();
        if ((types != null) && (types.length > 0)) {
            stringBuilder.append(" AND (");
            for (int i = 0; i < types.length; i++) {
                stringBuilder.append("t.TYPE_C=").append(types[i]);
                if (i < types.length - 1) {
                    stringBuilder.append(" OR ");
                }
            }
            stringBuilder.append(")");
        }

        short[] priorities = f.getPriorities();
        if ((priorities != null) && (priorities.length > 0)) {
            stringBuilder.append(" AND (");
            for (int i = 0; i < priorities.length; i++) {
                stringBuilder.append("t.PRIORITY_C=").append(priorities[i]);
                if (i < priorities.length - 1) {
                    stringBuilder.append(" OR ");
                }
            }
            stringBuilder.append(")");
        }

        User[] assigns = f.getAssigns();

        // A ticket matches when any listed user is among its assignees, tested per user with a
        // subquery on fm_ticket_assignee.
        if ((assigns != null) && (assigns.length > 0)) {
            stringBuilder.append(" AND (");
            for (int i = 0; i < assigns.length; i++) {
                stringBuilder.append("t.ID_C IN (SELECT ticket_id_c FROM fm_ticket_assignee WHERE user_id_c=").append(assigns[i].getId()).append(")");
                if (i < assigns.length - 1) {
                    stringBuilder.append(" OR ");
                }
            }
            stringBuilder.append(")");
        }

        short[] marks = f.getMarks();
        if ((marks != null) && (marks.length > 0)) {
            stringBuilder.append(" AND (");
            for (int i = 0; i < marks.length; i++) {
                stringBuilder.append("t.MARK_C=").append(marks[i]);
                if (i < marks.length - 1) {
                    stringBuilder.append(" OR ");
                }
            }
            stringBuilder.append(")");
        }
    }

    /**
     * Turns a named quick filter into one condition on the WHERE builder, with its value bound
     * through placeholder 1. 'label' instead joins fm_ticket_label on the FROM builder and writes
     * the label ID into the text. 'all' and 'not_assigned' add nothing. An unrecognized name adds
     * nothing either, except a sort when countFlag is true and the sort field is known. The
     * returned map holds at most one entry.
     */
    private Map<Integer, Object> appendStatusCondition(String filterName,
                                                     StringBuilder builder, StringBuilder stringBuilder,
                                                     Map<String, String> parameters, boolean countFlag)
            throws SQLException {
        HashMap values = new HashMap();
        String sortField = parameters.get("sortField");
        String sortKey = null;
        // sortKey is found by position: the sort field's index in
        // ServiceConstants.TICKET_FIELD_NAMES picks the column at the same index of TICKET_FIELDS,
        // and no match leaves it null.
        if (sortField != null) {
            for (int i = 0; i < ServiceConstants.TICKET_FIELD_NAMES.length; i++) {
                if (ServiceConstants.TICKET_FIELD_NAMES[i].equals(sortField)) {
                    sortKey = TICKET_FIELDS[i];
                    break;
                }
            }
        }

        if (!"all".equals(filterName)) {
            if ("open".equals(filterName)) {
                stringBuilder.append(" AND t.STATUS_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 0));
            } else if ("on_hold".equals(filterName)) {
                stringBuilder.append(" AND t.STATUS_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 1));
            } else if ("solved".equals(filterName)) {
                stringBuilder.append(" AND t.STATUS_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 2));
            } else if ("closed".equals(filterName)) {
                stringBuilder.append(" AND t.STATUS_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 3));
            } else if ("not_assigned".equals(filterName)) {
            } else if ("problem".equals(filterName)) {
                stringBuilder.append(" AND t.TYPE_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 1));
            } else if ("request".equals(filterName)) {
                stringBuilder.append(" AND t.TYPE_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 0));
            } else if ("incident".equals(filterName)) {
                stringBuilder.append(" AND t.TYPE_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 2));
            } else if ("task".equals(filterName)) {
                stringBuilder.append(" AND t.TYPE_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 3));
            } else if ("non_ticket".equals(filterName)) {
                stringBuilder.append(" AND t.MARK_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 1));
            } else if ("spam".equals(filterName)) {
                stringBuilder.append(" AND t.MARK_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 100));
            } else if ("trash".equals(filterName)) {
                stringBuilder.append(" AND t.MARK_C=?");
                values.put(Integer.valueOf(1), Short.valueOf((short) 101));
            } else if (("last_week".equals(filterName))
                    || ("last_month".equals(filterName))) {
                // Selects tickets created after a point 7 or 30 days back from now, keeping the
                // current time of day.
                stringBuilder.append(" AND t.CREATE_DATE_C>?");

                Calendar calendar = Calendar.getInstance();
                // 6 is Calendar.DAY_OF_YEAR. Calendar is lenient by default, so a zero or negative
                // day rolls back into the previous year: on day 3, last_week sets day -4, which
                // lands in late December.
                int dayOfYear = calendar.get(6);

                if ("last_week".equals(filterName)) {
                    calendar.set(6, dayOfYear - 7);
                } else {
                    calendar.set(6, dayOfYear - 30);
                }

                Date fromDate = calendar.getTime();

                values.put(Integer.valueOf(1), new Timestamp(fromDate.getTime()));
            } else if ("label".equals(filterName)) {
                // labelID must be a numeric request parameter. A missing or non-numeric value
                // throws NumberFormatException, which the SQLException handlers of the callers do
                // not catch.
                long labelID = Long.parseLong(parameters.get("labelID"));
                builder.append(" INNER JOIN fm_ticket_label tl ON t.ID_C=tl.TICKET_ID_C ");
                stringBuilder.append(" AND tl.LABEL_ID_C=").append(labelID);
            } else if ((countFlag) && (sortKey != null)) {
                // Reached only for an unrecognized filter name; it sorts by the raw column name
                // with a 't.' prefix.
                stringBuilder.append(" ORDER BY ").append("t.").append(sortKey)
                        .append(" ").append("desc".equalsIgnoreCase(parameters.get("sortDir")) ? "DESC" : "ASC");
            }

        }

        return values;
    }

    /**
     * Handles the user-relative quick filters first. 'assigned_to_me' adds no condition,
     * 'created_by_myself' binds the user's ID, or -1 when no user is known, and every other name
     * goes to appendStatusCondition.
     */
    private Map<Integer, Object> appendQuickFilterCondition(String filterName,
                                                          StringBuilder builder, StringBuilder stringBuilder,
                                                          Map<String, String> parameters, boolean countFlag, User user)
            throws SQLException {
        HashMap<Integer, Object> values = new HashMap<Integer, Object>();

        if ("assigned_to_me".equals(filterName)) {
        } else{
            if ("created_by_myself".equals(filterName)) {
                stringBuilder.append(" AND t.USER_id_C=?");
                values.put(Integer.valueOf(1), Long.valueOf(user != null ? user.getId() : -1L));
            } else {
                return appendStatusCondition(filterName, builder, stringBuilder, parameters,
                        countFlag);
            }
        }
        return values;
    }

    /**
     * Summary of a single ticket, or null when the ID matches nothing or the query fails.
     */
    public Ticket getTicketSummary(long ticketID) {
        List<Ticket> tickets = getTicketsSummary(new long[]{ticketID});
        if ((null == tickets) || (tickets.size() == 0)) {
            return null;
        }
        return tickets.get(0);
    }

    /**
     * Summaries for the given IDs; a null or empty array returns an empty list without touching
     * the database.
     */
    public List<Ticket> getTicketsSummary(long[] ticketIDs) {
        return getTicketsSummary(ticketIDs, false, 0L);
    }

    /**
     * With allTicket true, ticketIDs is ignored and every ticket of the customerID argument is
     * read. Otherwise the IDs are ORed into the text, so {12, 40} gives 'WHERE t.ID_C=12 OR
     * t.ID_C=40'. Inner joins on status, type and creator drop tickets missing any of those rows.
     * Any exception, not only SQLException, is logged, and the tickets read so far are returned.
     */
    public List<Ticket> getTicketsSummary(long[] ticketIDs, boolean allTicket,
                                          long customerID) {
        ArrayList tickets = new ArrayList();
        if ((!allTicket) && ((ticketIDs == null) || (ticketIDs.length == 0))) {
            return tickets;
        }

        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            StringBuilder sql = new StringBuilder();
            sql
                    .append("SELECT t.ID_C, t.user_id_c, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.CATEGORY_ID_C, t.SUB_CATEGORY_ID_C, t.DESCRIPTION_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, t.assignees_c, ");
            sql
                    .append("status.NAME_C AS STATUS_NAME, status.DEFAULT_C AS STATUS_DEFAULT, status.DELETED_C AS STATUS_DELETED, ");
            sql.append("type.NAME_C AS  TYPE, type.DEFAULT_C AS TYPE_DEFAULT, ");
            sql.append("category.CATEGORY_C AS CATEGORY, ");
            sql.append("sub_category.CATEGORY_C AS SUB_CATEGORY, ");
            sql.append("u.name_c as creator ");
            sql.append("FROM fm_ticket t ");
            sql
                    .append("INNER JOIN fm_status status ON t.STATUS_C=status.ID_C ");
            sql
                    .append("INNER JOIN fm_ticket_type type ON type.ID_C=t.TYPE_C ");
            sql
                    .append("LEFT JOIN fm_category category ON category.ID_C=t.CATEGORY_ID_C ");
            sql
                    .append("LEFT JOIN fm_sub_category sub_category ON sub_category.ID_C=t.SUB_CATEGORY_ID_C ");
            sql.append("inner join user_t u on u.id_c=t.user_id_c ");
            if (!allTicket) {
                sql.append("WHERE ");

                int size = ticketIDs.length;
                for (int i = 0; i < size; i++) {
                    sql.append("t.ID_C=").append(ticketIDs[i]);
                    if (i < size - 1) {
                        sql.append(" OR ");
                    }
                }
            } else {
                sql.append("where t.customer_id_c=").append(customerID);
            }

            ps = connection.prepareStatement(sql
                    .toString());
            rs = ps.executeQuery();

            while (rs.next()) {
                Ticket ticket = new Ticket();

                ticket.setID(rs.getLong("ID_C"));
                ticket.setCustomerID(getCustomerID());
                ticket.setSubject(rs.getString("SUBJECT_C"));
                ticket.setPriority(rs.getShort("PRIORITY_C"));

                short statusID = rs.getShort("STATUS_C");

                TicketStatus status = new TicketStatus();
                status.setID(statusID);
                status.setName(rs
                        .getString("STATUS_NAME"));
                status.setDefault(rs
                        .getInt("STATUS_DEFAULT") == 1);
                status.setDeleted(rs
                        .getInt("STATUS_DELETED") == 1);

                ticket.setStatus(status);

                User creator = new User();
                creator.setId(rs.getLong("user_id_c"));
                creator.setName(rs.getString("creator"));
                ticket.setCreator(creator);

                ticket.setAssignees(rs.getString("assignees_c"));

                // Category and sub-category names come from outer joins. Only positive IDs produce
                // objects, so the 0 from a NULL column means none.
                long categoryID = rs.getLong("CATEGORY_ID_C");
                if (categoryID > 0L) {
                    TicketCategory category = new TicketCategory();
                    category.setID(categoryID);
                    category.setCustomerID(getCustomerID());
                    category.setCategory(rs.getString("CATEGORY"));

                    ticket.setCategory(category);
                }
                long subCategoryID = rs.getLong("SUB_CATEGORY_ID_C");
                if (subCategoryID > 0L) {
                    TicketSubCategory subCategory = new TicketSubCategory();
                    subCategory.setID(subCategoryID);
                    subCategory.setCategoryID(categoryID);
                    subCategory.setCategory(rs
                            .getString("SUB_CATEGORY"));

                    ticket.setSubCategory(subCategory);
                }

                // The description is filled from TicketFile, given the ticket as built so far with
                // its ID and customer set.
                String description = TicketFile.getDescription(ticket);
                ticket.setDescription(description);

                ticket.setMarkAs(rs.getShort("MARK_C"));

                TicketType type = new TicketType();
                type.setID(rs.getLong("TYPE_C"));
                type.setName(rs.getString("TYPE"));
                type.setDefault(rs
                        .getShort("TYPE_DEFAULT") == 1);
                ticket.setType(type);

                ticket.setDueDate(rs.getTimestamp("DUE_DATE_C"));
                ticket.setCreateDate(rs.getTimestamp("CREATE_DATE_C"));
                ticket.setLastModifiedDate(rs.getTimestamp("LAST_MODIFIED_DATE_C"));

                tickets.add(ticket);
            }
        } catch (Exception e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        return tickets;
    }

    /**
     * Finds the problem linked to a ticket and loads it in full through getTicket, which opens a
     * second connection while this one is still held and also clears the problem's new flag.
     * Returns null when no link exists or on error.
     */
    public Ticket getProblem(long ticketID, User user) {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Ticket ticket = null;
        try {
            connection = getConnection();
            StringBuilder sql = new StringBuilder();
            sql
                    .append("SELECT PROBLEM_ID_C FROM fm_problem_ticket WHERE TICKET_ID_C=");
            sql.append(ticketID);
            ps = connection.prepareStatement(sql
                    .toString());
            rs = ps.executeQuery();
            if (rs.next()) {
                long problemID = rs.getLong("PROBLEM_ID_C");
                return getTicket(problemID, user);
            }

            return null;
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        return ticket;
    }

    /**
     * Lists the tickets linked to a problem as summaries with status details.
     */
    public List<Ticket> getAllLinkedTickets(long problemID, boolean open) {
        ArrayList tickets = new ArrayList();
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            StringBuilder sql = new StringBuilder();
            sql
                    .append("SELECT t.ID_C, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, ");
            sql
                    .append("status.NAME_C AS STATUS_NAME, status.DEFAULT_C AS STATUS_DEFAULT, status.DELETED_C AS STATUS_DELETED ");
            sql.append("FROM fm_ticket t ");
            sql
                    .append("INNER JOIN fm_status status ON t.STATUS_C=status.ID_C ");
            sql
                    .append("INNER JOIN fm_problem_ticket pt ON t.ID_C=pt.TICKET_ID_C ");
            sql.append("WHERE pt.PROBLEM_ID_C=?");
            // With open true, status 3 is excluded, the same value ticketClosed treats as closed.
            if (open) {
                sql.append(" AND t.STATUS_C<>").append(3);
            }
            ps = connection.prepareStatement(sql
                    .toString());
            ps.setLong(1, problemID);

            rs = ps.executeQuery();

            while (rs.next()) {
                Ticket ticket = new Ticket();
                ticket.setID(rs.getLong("ID_C"));
                ticket.setSubject(rs.getString("SUBJECT_C"));
                ticket.setPriority(rs.getShort("PRIORITY_C"));

                short statusID = rs.getShort("STATUS_C");

                TicketStatus status = new TicketStatus();
                status.setID(statusID);
                status.setName(rs
                        .getString("STATUS_NAME"));
                status.setDefault(rs
                        .getInt("STATUS_DEFAULT") == 1);
                status.setDeleted(rs
                        .getInt("STATUS_DELETED") == 1);
                ticket.setStatus(status);

                ticket.setMarkAs(rs.getShort("MARK_C"));

                TicketType type = new TicketType();
                type.setID(rs.getLong("TYPE_C"));
                ticket.setType(type);

                ticket.setDueDate(rs.getTimestamp("DUE_DATE_C"));
                ticket.setCreateDate(rs.getTimestamp("CREATE_DATE_C"));
                ticket.setLastModifiedDate(rs.getTimestamp("LAST_MODIFIED_DATE_C"));

                tickets.add(ticket);
            }
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        return tickets;
    }

    /**
     * Paged list of the tickets linked to the problem named by the 'ticketID' parameter, with a
     * count first and then the page. Returns the count; a zero count returns early and leaves the
     * list unchanged. A missing or non-numeric parameter throws NumberFormatException out of the
     * method.
     */
    public int getLinkedTickets(SimplePagingConfig config,
                                List<Ticket> tickets) {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        int cnt = 0;
        try {
            connection = getConnection();
            int offset = config.getOffset();
            int limit = config.getLimit();

            long ticketID = Long.parseLong(config.getParameter("ticketID"));

            StringBuilder sql = new StringBuilder();
            sql
                    .append("SELECT COUNT(TICKET_ID_C) AS CNT FROM fm_problem_ticket WHERE PROBLEM_ID_C=")
                    .append(ticketID);
            ps = connection.prepareStatement(sql
                    .toString());

            rs = ps.executeQuery();

            if (rs.next()) {
                cnt = rs.getInt("CNT");
            }

            if (cnt == 0) {
                return cnt;
            }

            // Closed before ps is reassigned for the page query, since finally closes only the
            // last statement.
            ps.close();

            StringBuilder pageSql = new StringBuilder();
            pageSql.append("SELECT ");
            pageSql
                    .append("t.ID_C, t.SUBJECT_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C FROM fm_ticket t ");
            pageSql
                    .append("INNER JOIN fm_problem_ticket pt ON t.ID_C=pt.TICKET_ID_C ");
            pageSql.append("WHERE pt.PROBLEM_ID_C=").append(ticketID);

            ps = connection.prepareStatement(SQL.getInstance()
                    .getPagingSQL(pageSql.toString(), offset, limit));
            rs = ps.executeQuery();
            while (rs.next()) {

                Ticket ticket = new Ticket();
                ticket.setID(rs.getLong("ID_C"));
                ticket.setSubject(rs.getString("SUBJECT_C"));

                ticket.setCreateDate(rs.getTimestamp("CREATE_DATE_C"));

                ticket.setLastModifiedDate(rs.getTimestamp("LAST_MODIFIED_DATE_C"));

                tickets.add(ticket);
            }
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        return cnt;
    }

    /**
     * CC addresses of one ticket in row order; the list is empty when there are no rows or on
     * error.
     */
    public ArrayList<String> getTicketCcs(long ticketID) {
        ArrayList<String> cc = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            ps = connection
                    .prepareStatement("SELECT EMAIL_C FROM fm_ticket_mail WHERE TICKET_ID_C=? AND TYPE_C=?");

            ps.setLong(1, ticketID);
            ps.setInt(2, Ticket.MailType.CC.getID());

            rs = ps.executeQuery();

            while (rs.next())
                cc.add(rs.getString("EMAIL_C"));
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        return cc;
    }

    /**
     * Statuses the user may choose: global rows with customer 0 plus the customer's own. Status 3
     * is removed when the permission forbids closing, and status 2 when it forbids resolving.
     */
    public ArrayList<TicketStatus> getTicketStatuses(User user) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        ArrayList<TicketStatus> statuss = new ArrayList<TicketStatus>();
        try {
            connection = getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                    .append("SELECT ID_C, NAME_C, DEFAULT_C, DELETED_C FROM fm_status WHERE (CUSTOMER_ID_C=")
                    .append(getCustomerID());
            stringBuilder.append(" OR CUSTOMER_ID_C=0)");

            PrefPermission permission = DaoManager.getInstance().getPrefDao(getCustomerID())
                    .getPrefPermission(user);
            if (null != permission) {
                if (!permission.getPermissionEdit().canCloseTicket()) {
                    stringBuilder.append(" and id_c<>").append(3);
                }
                if (!permission.getPermissionEdit().canResolveTicket()) {
                    stringBuilder.append(" and id_c<>").append(2);
                }
            }

            // Any user whose role is neither 0 nor 1 also loses status 3, so the same exclusion
            // can appear twice in the SQL, which changes nothing.
            if ((null != user) && (user.getRole() != 1)
                    && (user.getRole() != 0)) {
                stringBuilder.append(" AND ID_C<>").append(3);
            }

            ps = connection.prepareStatement(stringBuilder
                    .toString());

            rs = ps.executeQuery();

            while (rs.next()) {
                TicketStatus status = new TicketStatus();
                status.setID(rs.getShort("ID_C"));
                status.setName(rs.getString("NAME_C"));
                status
                        .setDefault(rs.getInt("DEFAULT_C") == 1);
                status
                        .setDeleted(rs.getInt("DELETED_C") == 1);
                status.setCustomerID(getCustomerID());

                statuss.add(status);
            }
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        return statuss;
    }

    /**
     * Maps the appointment type to a DataSeries scope and asks the dashboard DAO for counts per
     * date between the two times, given in epoch milliseconds. A type with no matching case leaves
     * the scope at its default.
     */
    public Map<Date, Integer> getTicketAppointments(long fromDateTime,
                                                    long toDateTime, TicketAppointment.Type type, User user) {
        DataSeries series = new DataSeries();
        AbsolutePeriod period = new AbsolutePeriod();
        period.setFrom(new Date(fromDateTime));
        period.setTo(new Date(toDateTime));
        switch (type) {
            case CREATED:
                series.setScope(DataSeries.Scope.CREATED);
                break;
            case CLOSED:
                series.setScope(DataSeries.Scope.CLOSED);
                break;
            case RESOLVED:
                series.setScope(DataSeries.Scope.RESOLVED);
                break;
            case OVERDUE:
                series.setScope(DataSeries.Scope.OVER_DUE);
                break;
            default:
        }

        if ((user != null) && (user.getRole() == 2)) {
        }
        return DaoManager.getInstance().getDashboardDao(getCustomerID())
                .getTicketPeriodChartData(series, period,
                        user);
    }

    /**
     * Same paging contract as searchTickets.
     */
    public int getAppointmentTickets(SimplePagingConfig config,
                                     List<Ticket> tickets, TicketSearchCondition condition) {
        return searchTickets(config, tickets, condition);
    }

    /**
     * True only when the ticket exists and its status is 3; a missing ticket or an error gives
     * false.
     */
    public boolean ticketClosed(long ticketID) {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT STATUS_C FROM fm_ticket WHERE ID_C=?");
            ps = connection.prepareStatement(stringBuilder
                    .toString());
            ps.setLong(1, ticketID);

            rs = ps.executeQuery();

            if (rs.next()) {
                long statusID = rs.getLong("STATUS_C");
                return statusID == 3L;
            }

            return false;
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        return false;
    }

    /**
     * Counts tickets for a category code. -4 and -5 return a one-element array; every other code
     * returns {count with IS_NEW_C=1, total count}. The permission filter applies only to role 2
     * users, f narrows the counts further, and assign must be non-null.
     */
    public int[] getLabelNumTotal(User assign, long categoryID, TicketFilter f) {
        int caseNum = 0;
        int groupNum = 0;
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            StringBuilder sql = new StringBuilder();
            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append(" where t.customer_id_c=").append(
                    getCustomerID());
            if (assign.getRole() == 2) {
                appendPermissionFilter(whereBuilder, DaoManager.getInstance()
                        .getPrefDao(getCustomerID()).getPrefPermission(assign), assign);
            }
            if (null != f) {
                appendFilterCondition(whereBuilder, f);
            }

            // -4 counts the assignee rows of the given user and does not use the WHERE builder, so
            // permission and filter do not apply. -5 counts unmarked tickets with no assignees_c
            // value under the full WHERE.
            if ((categoryID == -4L) || (categoryID == -5L)) {
                int mentionNum = 0;
                if (categoryID == -4L) {
                    sql.append("select count(user_id_c) as cnt from fm_ticket_assignee");

                    sql.append(" where user_id_c =").append(
                            assign.getId());
                } else {
                    sql
                            .append("select  count(id_c) as cnt from fm_ticket t ")
                            .append(whereBuilder).append(" and t.mark_c=").append(0)
                            .append(" and assignees_c is null");
                }
                ps = connection.prepareStatement(sql
                        .toString());

                rs = ps.executeQuery();

                if (rs.next()) {
                    mentionNum = rs.getInt("cnt");
                }
                return new int[]{mentionNum};
            }

            sql.append("select count(t.id_c) as cnt, t.is_new_c from fm_ticket t ");

            // -1 keeps unmarked tickets, -2 unmarked type 0, -3 unmarked type 1, -6 unmarked
            // tickets created by assign, -9, -10 and -11 mark values 1, 100 and 101, and a
            // positive ID tickets carrying that label. Any other code, such as 0, counts every
            // ticket the WHERE leaves.
            if (categoryID == -1L)
                whereBuilder.append(" and t.mark_c=").append(0);
            else if (categoryID == -2L) {
                whereBuilder.append(" and t.type_c=").append(0);

                whereBuilder.append(" and t.mark_c=").append(0);
            }
            if (categoryID == -3L) {
                whereBuilder.append(" and t.type_c=").append(1);

                whereBuilder.append(" and t.mark_c=").append(0);
            } else if (categoryID == -6L) {
                whereBuilder.append(" and t.user_id_c=").append(assign.getId());

                whereBuilder.append(" and t.mark_c=").append(0);
            } else if (categoryID == -9L) {
                whereBuilder.append(" and t.mark_c=").append(1);
            } else if (categoryID == -10L) {
                whereBuilder.append(" and t.mark_c=").append(100);
            } else if (categoryID == -11L) {
                whereBuilder.append(" and t.mark_c=").append(101);
            } else if (categoryID > 0L) {
                sql
                        .append(" inner join fm_ticket_label tl on t.id_c=tl.ticket_id_c ");
                whereBuilder.append(" and tl.label_id_c=").append(categoryID);
            }

            whereBuilder.append(" group by t.is_new_c");

            ps = connection.prepareStatement(sql
                    .append(whereBuilder).toString());

            rs = ps.executeQuery();

            // Rows come grouped by IS_NEW_C. Groups (1, 3) and (0, 5) give {3, 8}. A NULL IS_NEW_C
            // reads as 0 and counts as not new.
            while (rs.next()) {
                if (rs.getInt("is_new_c") == 1)
                    groupNum += rs.getInt("cnt");
                else {
                    caseNum += rs.getInt("cnt");
                }
            }
            return new int[]{groupNum, caseNum + groupNum};
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        // Reached only after an SQLException; returns the sums gathered so far.
        return new int[]{groupNum, groupNum + caseNum};
    }

    /**
     * True when any fm_ticket row carries this message ID; false when none does or on error.
     */
    public boolean ticketExist(String messageID) {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            ps = connection
                    .prepareStatement("select id_c from fm_ticket where msg_id_c=?");

            ps.setString(1, messageID);

            rs = ps.executeQuery();

            return rs.next();
        } catch (SQLException e) {
            _logger.error("", e);
        } finally {
            DBUtils.close(connection, ps, rs);
        }

        return false;
    }
}
