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
    private static final String[] TICKET_FIELDS = new String[]{
            "SUBJECT_C", "CATEGORY_C", "STATUS_C", "PRIORITY_C", "DUE_DATE_C",
            "USER_NAME_C", "CREATE_DATE_C", "LAST_MODIFIED_DATE_C", "LAST_MODIFIED_BY_C", "LAST_COMMENT_BY_C",
            "TIME_SPEND_C"};

    private static Log _logger = LogFactory.getLog(TicketReader.class);

    public TicketReader(long customerID) {
        super(customerID);
    }

    public Ticket getTicket(long ticketID, User user) {
        return getTicket(ticketID, user, false);
    }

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

    private List<Ticket> queryTickets(Connection connection, long ticketID, User user, boolean queryComments) {
        if (null == connection) {
            throw new NullPointerException("Connection Null.");
        }

        List<Ticket> tickets = new ArrayList<Ticket>();
        PreparedStatement localStatement = null;
        ResultSet localResultSet = null;

        try {
            StringBuilder localStringBuilder = new StringBuilder();
            String columns = "t.ID_C, t.user_id_c, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.CATEGORY_ID_C, t.SUB_CATEGORY_ID_C, t.DESCRIPTION_C, t.group_id_c, t.MAIL_BOX_C, t.MARK_C, t.TYPE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, t.LAST_MODIFIED_BY_C, t.LAST_COMMENT_BY_C, t.DUE_DATE_C, t.IS_NEW_C";
            localStringBuilder.append("SELECT ").append(columns).append(", ");
            localStringBuilder.append("sum(c.time_spend_c) as ts ");
            localStringBuilder.append("FROM fm_ticket t ");
            localStringBuilder.append("left join fm_comment c on c.ticket_id_c=t.id_c ");
            if (ticketID == -1L)
                localStringBuilder.append("WHERE t.customer_id_c=").append(this.getCustomerID());
            else {
                localStringBuilder.append("WHERE t.ID_C=").append(ticketID);
            }
            localStringBuilder.append(" group by ").append(columns);

            localStatement = connection.prepareStatement(localStringBuilder.toString());

            localResultSet = localStatement.executeQuery();
            while (localResultSet.next()) {
                long groupId = -1L;
                long categoryID = -1L;
                long subCategoryID = -1L;
                long creatorID = -1L;

                short statusID = -1;
                long lastModifiedBy = -1L;
                long lastCommentBy = -1L;
                long typeID = -1L;

                groupId = localResultSet.getLong("group_id_c");
                categoryID = localResultSet.getLong("CATEGORY_ID_C");
                subCategoryID = localResultSet.getLong("SUB_CATEGORY_ID_C");

                Ticket localTicket = new Ticket();
                localTicket.setID(localResultSet.getLong("ID_C"));
                localTicket.setCustomerID(this.getCustomerID());
                localTicket.setSubject(localResultSet.getString("SUBJECT_C"));
                String desc = TicketFile.getDescription(localTicket);
                localTicket.setDescription(desc);
                localTicket.setMailBox(localResultSet.getString("MAIL_BOX_C"));
                localTicket.setMarkAs(localResultSet.getShort("MARK_C"));
                localTicket.setDueDate(localResultSet.getTimestamp("DUE_DATE_C"));
                localTicket.setIsNew(localResultSet.getInt("IS_NEW_C") == 1);
                localTicket.setCreateDate(localResultSet.getTimestamp("CREATE_DATE_C"));
                localTicket.setLastModifiedDate(localResultSet.getTimestamp("LAST_MODIFIED_DATE_C"));
                localTicket.setPriority(localResultSet.getShort("PRIORITY_C"));
                localTicket.setTimeSpent(localResultSet.getInt("ts"));
                statusID = localResultSet.getShort("STATUS_C");
                typeID = localResultSet.getLong("TYPE_C");
                creatorID = localResultSet.getLong("user_id_c");
                lastModifiedBy = localResultSet.getLong("LAST_MODIFIED_BY_C");
                lastCommentBy = localResultSet.getLong("LAST_COMMENT_BY_C");

                TicketStatus localTicketStatus = getTicketStatus(statusID, connection);
                if (null != localTicketStatus) {
                    localTicket.setStatus(localTicketStatus);
                }

                User localUser1 = findUser(creatorID, connection);

                if (null != localUser1) {
                    localTicket.setCreator(localUser1);
                }

                // -100 marks a change by the system, -101 one by a rule
                if (lastModifiedBy == -100L)
                    localTicket.setLastModifiedBy(User.SYSTEM);
                else if (lastModifiedBy == -101L) {
                    localTicket.setLastModifiedBy(User.RULE);
                } else if (lastModifiedBy > 0L) {
                    localTicket.setLastModifiedBy(findUser(lastModifiedBy, connection));
                }

                if ((lastCommentBy != -100L) && (lastCommentBy != -101L) && (lastCommentBy > 0L)) {
                    localTicket.setLastCommentBy(findUser(lastCommentBy, connection));
                }

                TicketType localTicketType = getTicketType(typeID, connection);

                if (null != localTicketType) {
                    localTicket.setType(localTicketType);
                }

                HashMap<Integer, ArrayList<String>> mails = getTicketMails(localTicket.getID(), connection);

                if (null != mails) {
                    ArrayList recipients = mails.get(Ticket.MailType.FROM.getID());
                    if ((null != recipients) && (recipients.size() == 1)) {
                        String sender = (String) recipients.get(0);
                        localTicket.setFrom(sender);
                    }

                    recipients = mails.get(Ticket.MailType.CC.getID());
                    if ((null != recipients) && (recipients.size() > 0)) {
                        localTicket.setCcs(recipients);
                    }

                    recipients = mails.get(Ticket.MailType.TO.getID());
                    if ((null != recipients) && (recipients.size() > 0)) {
                        localTicket.setRecipients(recipients);
                    }
                }
                if (groupId > 0L) {
                    Group group = findGroup(groupId, connection);
                    if (null != group)
                        localTicket.setGroup(group);
                }
                HashSet<User> assignees = getAssignees(localTicket.getID(), connection);
                if (null != assignees) {
                    localTicket.setAssignTechs(assignees);
                }

                TicketCategory category = getTicketCategory(categoryID, connection);

                if (null != category) {
                    localTicket.setCategory(category);
                }

                TicketSubCategory localTicketSubCategory = getTicketSubCategory(categoryID, subCategoryID,
                        connection);

                if (null != localTicketSubCategory) {
                    localTicket.setSubCategory(localTicketSubCategory);
                }

                ArrayList<Attach> attaches = getAttaches(localTicket.getID(), connection);

                if ((attaches != null) && (attaches.size() > 0)) {
                    localTicket.setAttaches(attaches);
                }

                HashMap<Long, TicketCustomProperty> propertyDashMap = getCustomProperties(localTicket.getID(),
                        connection);

                if ((propertyDashMap != null) && (propertyDashMap.size() > 0)) {
                    localTicket.setCustomProperties(propertyDashMap);
                }

                localTicket.setLinkedProblemID(getLinkedProblemId(localTicket.getID(), connection));

                ArrayList labels = getLabels(localTicket.getID(), connection, user);
                if ((labels != null) && (labels.size() > 0)) {
                    localTicket.setLabels(labels);
                }

                if ((localTicket != null) && (localTicket.isNew())) {
                    PreparedStatement updateStatement = connection.prepareStatement("UPDATE fm_ticket SET IS_NEW_C=0 WHERE ID_C=" + localTicket.getID());
                    try {
                        updateStatement.executeUpdate();
                    } finally {
                        updateStatement.close();
                    }
                }

                if (queryComments) {
                    ArrayList ticketComments = DaoManager.getInstance()
                            .getTicketDao(getCustomerID())
                            .getTicketCommenter()
                            .getAllTicketComments(localTicket.getID(), user, true);

                    if (null != ticketComments) {
                        localTicket.setComments(ticketComments);
                    }
                }

                tickets.add(localTicket);
            }
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(null, localStatement, localResultSet);
        }

        return tickets;
    }

    public TicketStatus getTicketStatus(short statusID, Connection paramConnection)
            throws SQLException {
        PreparedStatement localPreparedStatement;
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("SELECT NAME_C, DEFAULT_C, DELETED_C FROM fm_status WHERE ID_C=?");
        localPreparedStatement = paramConnection.prepareStatement(localStringBuilder.toString());
        localPreparedStatement.setLong(1, statusID);

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        TicketStatus localTicketStatus = null;
        if (localResultSet.next()) {
            localTicketStatus = new TicketStatus();
            localTicketStatus.setID(statusID);
            localTicketStatus.setName(localResultSet.getString("NAME_C"));
            localTicketStatus.setDefault(localResultSet.getInt("DEFAULT_C") == 1);
            localTicketStatus.setCustomerID(this.getCustomerID());
            localTicketStatus.setDeleted(localResultSet.getInt("DELETED_C") == 1);
        }

        localPreparedStatement.close();
        localResultSet.close();

        return localTicketStatus;
    }

    private User findUser(long userID, Connection paramConnection)
            throws SQLException {
        if (userID == -1L) {
            return null;
        }
        return DaoManager.getInstance().getUserDao(getCustomerID())
                .getUser(userID, paramConnection);
    }

    public TicketType getTicketType(long typeID, Connection paramConnection)
            throws SQLException {
        return DaoManager.getInstance().getTicketDao(getCustomerID())
                .getTicketTyper().getTicketType(typeID, paramConnection);
    }

    private HashMap<Integer, ArrayList<String>> getTicketMails(long ticketID,
                                                               Connection paramConnection)
            throws SQLException {
        PreparedStatement localPreparedStatement;

        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder
                .append("SELECT ID_C, EMAIL_C, TYPE_C FROM fm_ticket_mail WHERE TICKET_ID_C=?");
        localPreparedStatement = paramConnection.prepareStatement(localStringBuilder
                .toString());
        localPreparedStatement.setLong(1, ticketID);

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        HashMap localHashMap = new HashMap();
        while (localResultSet.next()) {
            int mailType = localResultSet.getInt("TYPE_C");
            ArrayList localArrayList = (ArrayList) localHashMap.get(Integer.valueOf(mailType));
            if (null == localArrayList) {
                localArrayList = new ArrayList();
                localHashMap.put(Integer.valueOf(mailType), localArrayList);
            }
            localArrayList.add(localResultSet.getString("EMAIL_C"));
        }

        localPreparedStatement.close();
        localResultSet.close();

        return localHashMap;
    }

    private Group findGroup(long groupID, Connection paramConnection) throws SQLException {
        return DaoManager.getInstance().getCustomerDao().getGroup(groupID, paramConnection);
    }

    private HashSet<User> getAssignees(long ticketID, Connection paramConnection) throws SQLException {
        List<Long> localList = new ArrayList<Long>();
        PreparedStatement localPreparedStatement;
        localPreparedStatement = paramConnection.prepareStatement("select user_id_c from fm_ticket_assignee where ticket_id_c=?");
        localPreparedStatement.setLong(1, ticketID);

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        while (localResultSet.next()) {
            localList.add(Long.valueOf(localResultSet.getLong("user_id_c")));
        }

        if (localList.size() > 0) {
            HashSet localHashSet = new HashSet();
            User localUser;
            for (long userID : localList) {
                localUser = DaoManager.getInstance().getUserDao(getCustomerID()).getUser(userID, paramConnection);
                if (localUser != null) {
                    localHashSet.add(localUser);
                }
            }
            return localHashSet;
        }
        return null;
    }

    public TicketCategory getTicketCategory(long categoryID,
                                            Connection paramConnection)
            throws SQLException {
        PreparedStatement localPreparedStatement;

        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder
                .append("SELECT ID_C, CATEGORY_C, CUSTOMER_ID_C, DESCRIPTION_C FROM fm_category WHERE ID_C=? AND CUSTOMER_ID_C=?");
        localPreparedStatement = paramConnection.prepareStatement(localStringBuilder
                .toString());
        localPreparedStatement.setLong(1, categoryID);
        localPreparedStatement.setLong(2, getCustomerID());

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        TicketCategory localTicketCategory = null;
        if (localResultSet.next()) {
            localTicketCategory = new TicketCategory();
            localTicketCategory.setID(categoryID);
            localTicketCategory.setCategory(localResultSet.getString("CATEGORY_C"));
            localTicketCategory.setCustomerID(this.getCustomerID());
            localTicketCategory.setDescription(localResultSet
                    .getString("DESCRIPTION_C"));
        }

        localPreparedStatement.close();
        localResultSet.close();

        return localTicketCategory;
    }

    public TicketSubCategory getTicketSubCategory(long categoryID,
                                                  long subCategoryID, Connection paramConnection)
            throws SQLException {
        PreparedStatement localPreparedStatement;

        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder
                .append("SELECT ID_C, CATEGORY_C, DESCRIPTION_C FROM fm_sub_category WHERE ID_C=? AND CATEGORY_ID_C=?");
        localPreparedStatement = paramConnection.prepareStatement(localStringBuilder
                .toString());
        localPreparedStatement.setLong(1, subCategoryID);
        localPreparedStatement.setLong(2, categoryID);

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        TicketSubCategory localTicketSubCategory = null;
        if (localResultSet.next()) {
            localTicketSubCategory = new TicketSubCategory();
            localTicketSubCategory.setID(subCategoryID);
            localTicketSubCategory.setCategory(localResultSet.getString("CATEGORY_C"));
            localTicketSubCategory.setCategoryID(categoryID);
            localTicketSubCategory.setDescription(localResultSet
                    .getString("DESCRIPTION_C"));
        }

        localPreparedStatement.close();
        localResultSet.close();

        return localTicketSubCategory;
    }

    private ArrayList<Attach> getAttaches(long ticketID,
                                          Connection paramConnection)
            throws SQLException {
        ArrayList localArrayList = new ArrayList();
        PreparedStatement localPreparedStatement;

        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder
                .append("SELECT a.ID_C, a.NAME_C, a.DISPLAY_NAME_C, a.UPLOAD_DATE_C FROM fm_ticket_attach a  ");
        localStringBuilder.append("WHERE a.TICKET_ID_C=? and type_c=0");
        localPreparedStatement = paramConnection.prepareStatement(localStringBuilder
                .toString());
        localPreparedStatement.setLong(1, ticketID);

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        while (localResultSet.next()) {
            TicketAttach localTicketAttach = new TicketAttach();
            localTicketAttach.setID(localResultSet.getLong("ID_C"));
            localTicketAttach.setName(localResultSet.getString("NAME_C"));
            localTicketAttach
                    .setDisplayName(localResultSet.getString("DISPLAY_NAME_C"));
            localTicketAttach.setUploadDate(localResultSet.getTimestamp("UPLOAD_DATE_C"));
            localTicketAttach.setTicketId(ticketID);
            localArrayList.add(localTicketAttach);
        }

        localPreparedStatement.close();
        localResultSet.close();

        return localArrayList;
    }

    private HashMap<Long, TicketCustomProperty> getCustomProperties(long ticketID,
                                                                    Connection paramConnection)
            throws SQLException {
        PreparedStatement localPreparedStatement;
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder
                .append("SELECT a.ID_C, a.NAME_C, a.TYPE_C, a.DEFAULT_VALUE_C, a.VISIBLE_C, ");
        localStringBuilder.append("p.ID_C AS PID, p.VALUE_C ");
        localStringBuilder.append("FROM fm_custom_attribute a ");
        localStringBuilder
                .append("INNER JOIN fm_custom_property p ON p.CUSTOM_ATTR_ID_C=a.ID_C WHERE p.TICKET_ID_C=?");
        localPreparedStatement = paramConnection.prepareStatement(localStringBuilder
                .toString(), 1003, 1008);
        localPreparedStatement.setLong(1, ticketID);

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        HashMap localHashMap = new HashMap();
        while (localResultSet.next()) {
            long propertyID = localResultSet.getLong("PID");
            try {
                TicketCustomProperty localTicketCustomProperty = new TicketCustomProperty();
                localTicketCustomProperty.setID(propertyID);
                localTicketCustomProperty.setTicketID(ticketID);
                CustomAttribute localCustomAttribute = new CustomAttribute();
                localCustomAttribute.setID(localResultSet.getLong("ID_C"));
                localCustomAttribute.setName(localResultSet.getString("NAME_C"));
                localCustomAttribute.setType(localResultSet.getShort("TYPE_C"));
                localCustomAttribute.setVisibleToUser(localResultSet
                        .getInt("VISIBLE_C") == 1);
                localCustomAttribute.setCustomerID(getCustomerID());
                localCustomAttribute.setDefaultValue(localResultSet
                        .getString("DEFAULT_VALUE_C"));
                String str = localResultSet.getString("VALUE_C");
                Object value = ObjectXMLConvertor.getInstance().fromXML(str);
                localTicketCustomProperty.setValue((Serializable) value);
                localTicketCustomProperty.setCustomAttribute(localCustomAttribute);
                localHashMap.put(Long.valueOf(localCustomAttribute.getID()),
                        localTicketCustomProperty);
            } catch (Exception localException) {
                _logger.error("", localException);

                // a property whose value cannot be read is removed
                StringBuilder str = new StringBuilder();
                str.append("DELETE FROM fm_custom_property WHERE ID_C=?");
                PreparedStatement deleteStatement = paramConnection.prepareStatement(str.toString());
                try {
                    deleteStatement.setLong(1, propertyID);

                    deleteStatement.executeUpdate();
                } finally {
                    deleteStatement.close();
                }
            }
        }

        localPreparedStatement.close();
        localResultSet.close();

        return localHashMap;
    }

    private long getLinkedProblemId(long ticketID,
                                    Connection paramConnection)
            throws SQLException {
        PreparedStatement localPreparedStatement;
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder
                .append("SELECT PROBLEM_ID_C FROM fm_problem_ticket WHERE TICKET_ID_C=?");
        localPreparedStatement = paramConnection.prepareStatement(localStringBuilder
                .toString());
        localPreparedStatement.setLong(1, ticketID);

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        long problemID = -1L;
        if (localResultSet.next()) {
            problemID = localResultSet.getLong("PROBLEM_ID_C");
        }

        localPreparedStatement.close();
        localResultSet.close();

        return problemID;
    }

    private ArrayList<TicketLabel> getLabels(long ticketID, Connection paramConnection, User paramUser)
            throws SQLException {
        PreparedStatement localPreparedStatement;
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder
                .append("SELECT l.ID_C, l.NAME_C, l.COLOR_C, l.FONT_C, l.INDEX_C FROM fm_label l ");
        localStringBuilder
                .append("INNER JOIN fm_ticket_label tl ON l.ID_C=tl.LABEL_ID_C ");
        localStringBuilder
                .append("INNER JOIN fm_customer_label cl ON l.ID_C=cl.LABEL_ID_C ");
        localStringBuilder.append("WHERE tl.TICKET_ID_C=? ");
        localPreparedStatement = paramConnection.prepareStatement(localStringBuilder
                .toString());
        localPreparedStatement.setLong(1, ticketID);

        ResultSet localResultSet = localPreparedStatement.executeQuery();

        ArrayList localArrayList = new ArrayList();
        while (localResultSet.next()) {
            TicketCustomerLabel localTicketCustomerLabel = new TicketCustomerLabel();
            localTicketCustomerLabel.setID(localResultSet.getLong("ID_C"));
            localTicketCustomerLabel.setName(localResultSet.getString("NAME_C"));
            localTicketCustomerLabel.setColor(localResultSet.getString("COLOR_C"));
            localTicketCustomerLabel.setIndex(localResultSet.getShort("INDEX_C"));
            localTicketCustomerLabel.setFont(localResultSet.getShort("FONT_C"));
            localTicketCustomerLabel.setCustomerID(getCustomerID());
            localArrayList.add(localTicketCustomerLabel);
        }

        if (paramUser != null) {
            localStringBuilder = new StringBuilder();
            localStringBuilder
                    .append("SELECT l.ID_C, l.NAME_C, l.COLOR_C, l.FONT_C, l.INDEX_C FROM fm_label l ");
            localStringBuilder
                    .append("INNER JOIN fm_ticket_label tl ON l.ID_C=tl.LABEL_ID_C ");
            localStringBuilder
                    .append(" INNER JOIN fm_user_label ul ON l.ID_C=ul.LABEL_ID_C");
            localStringBuilder.append(" WHERE tl.TICKET_ID_C=? AND ul.USER_id_C=?");
            localResultSet.close();
            localPreparedStatement.close();
            localPreparedStatement = paramConnection.prepareStatement(localStringBuilder
                    .toString());
            localPreparedStatement.setLong(1, ticketID);
            localPreparedStatement.setLong(2, paramUser.getId());
            localResultSet = localPreparedStatement.executeQuery();
            while (localResultSet.next()) {
                TicketUserLabel localTicketUserLabel = new TicketUserLabel();
                localTicketUserLabel.setID(localResultSet.getLong("ID_C"));
                localTicketUserLabel.setName(localResultSet.getString("NAME_C"));
                localTicketUserLabel.setColor(localResultSet.getString("COLOR_C"));
                localTicketUserLabel.setIndex(localResultSet.getShort("INDEX_C"));
                localTicketUserLabel.setFont(localResultSet.getShort("FONT_C"));
                localTicketUserLabel.setUser(paramUser);
                localArrayList.add(localTicketUserLabel);
            }
        }

        localPreparedStatement.close();
        localResultSet.close();

        return localArrayList;
    }

    public List<Ticket> getAllTickets() {
        Connection connection = null;

        ArrayList<Ticket> tickets = new ArrayList<Ticket>();

        try {
            connection = getConnection();

            return queryTickets(connection, -1L, null, true);
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(connection, null, null);
        }

        return tickets;
    }

    public int searchTickets(SimplePagingConfig config, List<Ticket> ticketSummaries,
                             TicketSearchCondition condition) {
        return pageTickets(config, ticketSummaries, condition, null);
    }

    public int filterTickets(SimplePagingConfig config, List<Ticket> ticketSummaries,
                             TicketFilter filter) {
        return pageTickets(config, ticketSummaries, null, filter);
    }

    private int pageTickets(SimplePagingConfig config,
                            List<Ticket> ticketSummaries,
                            TicketSearchCondition condition, TicketFilter filter) {
        int offset = config.getOffset();
        int limit = config.getLimit();
        Connection connection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet resultSet = null;

        int rowCount = 0;
        try {
            String userName = config.getParameter("user");

            PrefPermission localPrefPermission = null;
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
                        localPrefPermission = DaoManager.getInstance().getPrefDao(getCustomerID())
                                .getPrefPermission(user);
                    } else if (user.getRole() == 3) {
                        endUser = user;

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

            if ((!"non_ticket".equals(filterName)) && (!"spam".equals(filterName))
                    && (!"trash".equals(filterName)) && (!hasLabelCondition(condition))) {
                countWhereBuilder.append(" AND t.MARK_C=0");
            }

            appendPermissionFilter(countWhereBuilder, localPrefPermission,
                    technician);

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

            if ((condition != null) && (condition.getConditions() != null) && (condition.getConditions().size() > 0)) {
                Map<Integer, Object> map = DaoManager.getInstance().getTicketDao(getCustomerID())
                        .getTicketSearcher()
                        .appendSearchCondition(condition, countBuilder, countWhereBuilder, user);
                countBuilder.append((CharSequence) countWhereBuilder);

                localPreparedStatement = connection.prepareStatement(countBuilder
                        .toString());
                for (Entry<Integer, Object> entry : map.entrySet()) {
                    localPreparedStatement.setObject(entry.getKey().intValue(),
                            entry.getValue());
                }
            } else if (filter != null) {
                appendFilterCondition(countWhereBuilder, filter);

                countBuilder.append((CharSequence) countWhereBuilder);

                localPreparedStatement = connection.prepareStatement(countBuilder
                        .toString());
            } else {
                String query = config.getParameter("query");

                if (query != null) {
                    countWhereBuilder.append(" AND UPPER(t.SUBJECT_C) LIKE UPPER(?)");
                }

                Map<Integer, Object> map = appendQuickFilterCondition(filterName, countBuilder,
                        countWhereBuilder, config.getParameters(), false);
                countBuilder.append((CharSequence) countWhereBuilder);

                localPreparedStatement = connection.prepareStatement(countBuilder
                        .toString());
                // the subject placeholder comes before those of the quick filter
                int paramShift = 0;
                if (query != null) {
                    localPreparedStatement.setString(1, "%" + query + "%");
                    paramShift = 1;
                }
                for (Entry<Integer, Object> entry : map.entrySet()) {
                    localPreparedStatement.setObject(entry.getKey().intValue() + paramShift,
                            entry.getValue());
                }
            }

            resultSet = localPreparedStatement.executeQuery();

            if (resultSet.next()) {
                rowCount = resultSet.getInt("CNT");
            }

            if (rowCount == 0) {
                return rowCount;
            }

            localPreparedStatement.close();

            String selectColumns = "t.ID_C, t.USER_id_C, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, t.LAST_MODIFIED_BY_C, t.LAST_COMMENT_BY_C, t.IS_NEW_C, t.HOT_C, t.assignees_c,";
            selectColumns = selectColumns + "status.ID_C AS STATUS_ID, status.NAME_C AS STATUS_NAME, status.DEFAULT_C AS STATUS_DEFAULT, status.DELETED_C AS STATUS_DELETED, ";
            selectColumns = selectColumns + "count(distinct ta.id_c) as acnt, ";
            selectColumns = selectColumns + "ca.ID_C AS CID, ca.CATEGORY_C, ";
            selectColumns = selectColumns + "u.name_c as creator, ";
            selectColumns = selectColumns + "u2.name_c as lastModifiedBy, ";
            selectColumns = selectColumns + "u3.name_c as lastCommentBy, ";
            selectColumns = selectColumns + "tm.email_c, ";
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
            stringBuilder.append("inner join user_t u on u.id_c=t.user_id_c ");
            stringBuilder
                    .append("left join user_t u2 on u2.id_c=t.last_modified_by_c ");
            stringBuilder
                    .append("left join user_t u3 on u3.id_c=t.last_comment_by_c ");
            stringBuilder.append("left join fm_comment c on c.ticket_id_c=t.id_c ");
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

            appendPermissionFilter(whereBuilder, localPrefPermission,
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

            String groupByColumns = "t.ID_C, t.USER_id_C, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, t.LAST_MODIFIED_BY_C, t.LAST_COMMENT_BY_C, t.IS_NEW_C, t.HOT_C, t.assignees_c, STATUS_ID, STATUS_NAME, STATUS_DEFAULT, STATUS_DELETED, CID, ca.CATEGORY_C, creator, lastModifiedBy, lastCommentBy, email_c ";

            if ((condition != null) && (condition.getConditions() != null) && (condition.getConditions().size() > 0)) {
                Map<Integer, Object> map = DaoManager.getInstance().getTicketDao(getCustomerID())
                        .getTicketSearcher()
                        .appendSearchCondition(condition, stringBuilder, whereBuilder, user);
                whereBuilder.append(" group by ").append(groupByColumns);
                appendSortOrder(config.getParameter("sortField"),
                        config.getParameter("sortDir"), whereBuilder);
                stringBuilder.append(whereBuilder);

                localPreparedStatement = connection.prepareStatement(SQL.getInstance()
                        .getPagingSQL(stringBuilder.toString(), offset, limit));
                for (Entry<Integer, Object> entry : map.entrySet()) {
                    localPreparedStatement.setObject(entry.getKey().intValue(),
                            entry.getValue());
                }
            } else if (filter != null) {
                appendFilterCondition(whereBuilder, filter);

                whereBuilder.append(" group by ").append(groupByColumns);
                appendSortOrder(config.getParameter("sortField"),
                        config.getParameter("sortDir"), whereBuilder);

                stringBuilder.append(whereBuilder);

                localPreparedStatement = connection.prepareStatement(SQL.getInstance()
                        .getPagingSQL(stringBuilder.toString(), offset, limit));
            } else {
                String query = config.getParameter("query");

                if (query != null) {
                    whereBuilder.append(" AND UPPER(t.SUBJECT_C) LIKE UPPER(?)");
                }

                Map<Integer, Object> map = appendQuickFilterCondition(filterName, stringBuilder,
                        whereBuilder, config.getParameters(), true);
                whereBuilder.append(" group by ").append(groupByColumns);
                appendSortOrder(config.getParameter("sortField"),
                        config.getParameter("sortDir"), whereBuilder);

                stringBuilder.append(whereBuilder);

                String pagingSql = SQL.getInstance().getPagingSQL(stringBuilder.toString(),
                        offset, limit);

                localPreparedStatement = connection.prepareStatement(pagingSql);
                // the subject placeholder comes before those of the quick filter
                int paramShift = 0;
                if (query != null) {
                    localPreparedStatement.setString(1, "%" + query + "%");
                    paramShift = 1;
                }
                for (Entry<Integer, Object> entry : map.entrySet()) {
                    localPreparedStatement.setObject(entry.getKey().intValue() + paramShift,
                            entry.getValue());
                }
            }

            resultSet = localPreparedStatement.executeQuery();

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

                if (resultSet.getLong("user_id_c") > -1L) {
                    User localUser = new User();
                    localUser.setName(resultSet.getString("creator"));
                    localUser.setId(resultSet.getLong("user_id_c"));
                    ticket.setCreator(localUser);
                }

                ticket.setFrom(resultSet.getString("email_c"));

                long lastModifiedByID = resultSet.getLong("last_modified_by_c");
                if (lastModifiedByID == -100L)
                    ticket.setLastModifiedBy(User.SYSTEM);
                else if (lastModifiedByID == -101L) {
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

                long lastCommentByID = resultSet.getLong("last_comment_by_c");
                if (lastCommentByID == -100L)
                    ticket.setLastCommentBy(User.SYSTEM);
                else if (lastCommentByID == -101L) {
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
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(connection, localPreparedStatement, resultSet);
        }

        return rowCount;
    }

    private boolean hasLabelCondition(TicketSearchCondition paramTicketSearchCondition) {
        if ((paramTicketSearchCondition == null)
                || (paramTicketSearchCondition.getConditions() == null)
                || (paramTicketSearchCondition.getConditions().size() == 0)) {
            return false;
        }
        for (Iterator iterator = paramTicketSearchCondition.getConditions().iterator(); iterator
                .hasNext(); ) {
            Condition localCondition = (Condition) iterator.next();
            if (localCondition.getProperty() == Ticket.Property.LABEL) {
                return true;
            }
        }
        return false;
    }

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

    private void appendPermissionFilter(StringBuilder builder,
                                        PrefPermission permission, User assign) {
        if ((null == permission) || (null == permission.getPermissionView())) {
            return;
        }

        switch (permission.getPermissionView().getView()) {
            case GROUP:
                List groups = assign.getGroups();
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

    private Map<Integer, Object> appendStatusCondition(String filterName,
                                                     StringBuilder builder, StringBuilder stringBuilder,
                                                     Map<String, String> parameters, boolean countFlag)
            throws SQLException {
        HashMap localHashMap = new HashMap();
        String sortField = parameters.get("sortField");
        String sortKey = null;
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
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 0));
            } else if ("on_hold".equals(filterName)) {
                stringBuilder.append(" AND t.STATUS_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 1));
            } else if ("solved".equals(filterName)) {
                stringBuilder.append(" AND t.STATUS_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 2));
            } else if ("closed".equals(filterName)) {
                stringBuilder.append(" AND t.STATUS_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 3));
            } else if ("not_assigned".equals(filterName)) {
            } else if ("problem".equals(filterName)) {
                stringBuilder.append(" AND t.TYPE_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 1));
            } else if ("request".equals(filterName)) {
                stringBuilder.append(" AND t.TYPE_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 0));
            } else if ("incident".equals(filterName)) {
                stringBuilder.append(" AND t.TYPE_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 2));
            } else if ("task".equals(filterName)) {
                stringBuilder.append(" AND t.TYPE_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 3));
            } else if ("non_ticket".equals(filterName)) {
                stringBuilder.append(" AND t.MARK_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 1));
            } else if ("spam".equals(filterName)) {
                stringBuilder.append(" AND t.MARK_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 100));
            } else if ("trash".equals(filterName)) {
                stringBuilder.append(" AND t.MARK_C=?");
                localHashMap.put(Integer.valueOf(1), Short.valueOf((short) 101));
            } else if (("last_week".equals(filterName))
                    || ("last_month".equals(filterName))) {
                stringBuilder.append(" AND t.CREATE_DATE_C>?");

                Calendar localCalendar = Calendar.getInstance();
                int dayOfYear = localCalendar.get(6);

                if ("last_week".equals(filterName)) {
                    localCalendar.set(6, dayOfYear - 7);
                } else {
                    localCalendar.set(6, dayOfYear - 30);
                }

                Date localDate = localCalendar.getTime();

                localHashMap.put(Integer.valueOf(1), new Timestamp(localDate.getTime()));
            } else if ("label".equals(filterName)) {
                long labelID = Long.parseLong(parameters.get("labelID"));
                builder.append(" INNER JOIN fm_ticket_label tl ON t.ID_C=tl.TICKET_ID_C ");
                stringBuilder.append(" AND tl.LABEL_ID_C=").append(labelID);
            } else if ((countFlag) && (sortKey != null)) {
                stringBuilder.append(" ORDER BY ").append("t.").append(sortKey)
                        .append(" ").append("desc".equalsIgnoreCase(parameters.get("sortDir")) ? "DESC" : "ASC");
            }

        }

        return localHashMap;
    }

    private Map<Integer, Object> appendQuickFilterCondition(String filterName,
                                                          StringBuilder builder, StringBuilder stringBuilder,
                                                          Map<String, String> parameters, boolean countFlag)
            throws SQLException {
        HashMap<Integer, Object> localHashMap = new HashMap<Integer, Object>();

        if ("assigned_to_me".equals(filterName)) {
        } else{
            if ("created_by_myself".equals(filterName)) {
                stringBuilder.append(" AND t.USER_id_C=?");
                User creator = DaoManager.getInstance().getUserDao(getCustomerID())
                        .getUser(parameters.get("user"));
                localHashMap.put(Integer.valueOf(1), Long.valueOf(creator != null ? creator.getId() : -1L));
            } else {
                return appendStatusCondition(filterName, builder, stringBuilder, parameters,
                        countFlag);
            }
        }
        return localHashMap;
    }

    public Ticket getTicketSummary(long ticketID) {
        List<Ticket> localList = getTicketsSummary(new long[]{ticketID});
        if ((null == localList) || (localList.size() == 0)) {
            return null;
        }
        return localList.get(0);
    }

    public List<Ticket> getTicketsSummary(long[] ticketIDs) {
        return getTicketsSummary(ticketIDs, false, 0L);
    }

    public List<Ticket> getTicketsSummary(long[] ticketIDs, boolean allTicket,
                                          long customerID) {
        ArrayList localArrayList = new ArrayList();
        if ((!allTicket) && ((ticketIDs == null) || (ticketIDs.length == 0))) {
            return localArrayList;
        }

        Connection localConnection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;
        try {
            localConnection = getConnection();
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder
                    .append("SELECT t.ID_C, t.user_id_c, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.CATEGORY_ID_C, t.SUB_CATEGORY_ID_C, t.DESCRIPTION_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, t.assignees_c, ");
            localStringBuilder
                    .append("status.NAME_C AS STATUS_NAME, status.DEFAULT_C AS STATUS_DEFAULT, status.DELETED_C AS STATUS_DELETED, ");
            localStringBuilder.append("type.NAME_C AS  TYPE, type.DEFAULT_C AS TYPE_DEFAULT, ");
            localStringBuilder.append("category.CATEGORY_C AS CATEGORY, ");
            localStringBuilder.append("sub_category.CATEGORY_C AS SUB_CATEGORY, ");
            localStringBuilder.append("u.name_c as creator ");
            localStringBuilder.append("FROM fm_ticket t ");
            localStringBuilder
                    .append("INNER JOIN fm_status status ON t.STATUS_C=status.ID_C ");
            localStringBuilder
                    .append("INNER JOIN fm_ticket_type type ON type.ID_C=t.TYPE_C ");
            localStringBuilder
                    .append("LEFT JOIN fm_category category ON category.ID_C=t.CATEGORY_ID_C ");
            localStringBuilder
                    .append("LEFT JOIN fm_sub_category sub_category ON sub_category.ID_C=t.SUB_CATEGORY_ID_C ");
            localStringBuilder.append("inner join user_t u on u.id_c=t.user_id_c ");
            if (!allTicket) {
                localStringBuilder.append("WHERE ");

                int size = ticketIDs.length;
                for (int i = 0; i < size; i++) {
                    localStringBuilder.append("t.ID_C=").append(ticketIDs[i]);
                    if (i < size - 1) {
                        localStringBuilder.append(" OR ");
                    }
                }
            } else {
                localStringBuilder.append("where t.customer_id_c=").append(customerID);
            }

            localPreparedStatement = localConnection.prepareStatement(localStringBuilder
                    .toString());
            localResultSet = localPreparedStatement.executeQuery();

            while (localResultSet.next()) {
                Ticket ticket = new Ticket();

                ticket.setID(localResultSet.getLong("ID_C"));
                ticket.setCustomerID(getCustomerID());
                ticket.setSubject(localResultSet.getString("SUBJECT_C"));
                ticket.setPriority(localResultSet.getShort("PRIORITY_C"));

                short statusID = localResultSet.getShort("STATUS_C");

                TicketStatus status = new TicketStatus();
                status.setID(statusID);
                status.setName(localResultSet
                        .getString("STATUS_NAME"));
                status.setDefault(localResultSet
                        .getInt("STATUS_DEFAULT") == 1);
                status.setDeleted(localResultSet
                        .getInt("STATUS_DELETED") == 1);

                ticket.setStatus(status);

                User localUser = new User();
                localUser.setId(localResultSet.getLong("user_id_c"));
                localUser.setName(localResultSet.getString("creator"));
                ticket.setCreator(localUser);

                ticket.setAssignees(localResultSet.getString("assignees_c"));

                long categoryID = localResultSet.getLong("CATEGORY_ID_C");
                if (categoryID > 0L) {
                    TicketCategory category = new TicketCategory();
                    category.setID(categoryID);
                    category.setCustomerID(getCustomerID());
                    category.setCategory(localResultSet.getString("CATEGORY"));

                    ticket.setCategory(category);
                }
                long subCategoryID = localResultSet.getLong("SUB_CATEGORY_ID_C");
                if (subCategoryID > 0L) {
                    TicketSubCategory subCategory = new TicketSubCategory();
                    subCategory.setID(subCategoryID);
                    subCategory.setCategoryID(categoryID);
                    subCategory.setCategory(localResultSet
                            .getString("SUB_CATEGORY"));

                    ticket.setSubCategory(subCategory);
                }

                String description = TicketFile.getDescription(ticket);
                ticket.setDescription(description);

                ticket.setMarkAs(localResultSet.getShort("MARK_C"));

                TicketType type = new TicketType();
                type.setID(localResultSet.getLong("TYPE_C"));
                type.setName(localResultSet.getString("TYPE"));
                type.setDefault(localResultSet
                        .getShort("TYPE_DEFAULT") == 1);
                ticket.setType(type);

                ticket.setDueDate(localResultSet.getTimestamp("DUE_DATE_C"));
                ticket.setCreateDate(localResultSet.getTimestamp("CREATE_DATE_C"));
                ticket.setLastModifiedDate(localResultSet.getTimestamp("LAST_MODIFIED_DATE_C"));

                localArrayList.add(ticket);
            }
        } catch (Exception localException) {
            _logger.error("", localException);
        } finally {
            DBUtils.close(localConnection, localPreparedStatement, localResultSet);
        }

        return localArrayList;
    }

    public Ticket getProblem(long ticketID, User paramUser) {
        Connection localConnection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;
        Ticket localTicket = null;
        try {
            localConnection = getConnection();
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder
                    .append("SELECT PROBLEM_ID_C FROM fm_problem_ticket WHERE TICKET_ID_C=");
            localStringBuilder.append(ticketID);
            localPreparedStatement = localConnection.prepareStatement(localStringBuilder
                    .toString());
            localResultSet = localPreparedStatement.executeQuery();
            if (localResultSet.next()) {
                long problemID = localResultSet.getLong("PROBLEM_ID_C");
                return getTicket(problemID, paramUser);
            }

            return null;
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(localConnection, localPreparedStatement, localResultSet);
        }

        return localTicket;
    }

    public List<Ticket> getAllLinkedTickets(long problemID, boolean open) {
        ArrayList localArrayList = new ArrayList();
        Connection localConnection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;
        try {
            localConnection = getConnection();
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder
                    .append("SELECT t.ID_C, t.SUBJECT_C, t.PRIORITY_C, t.STATUS_C, t.MARK_C, t.TYPE_C, t.DUE_DATE_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C, ");
            localStringBuilder
                    .append("status.NAME_C AS STATUS_NAME, status.DEFAULT_C AS STATUS_DEFAULT, status.DELETED_C AS STATUS_DELETED ");
            localStringBuilder.append("FROM fm_ticket t ");
            localStringBuilder
                    .append("INNER JOIN fm_status status ON t.STATUS_C=status.ID_C ");
            localStringBuilder
                    .append("INNER JOIN fm_problem_ticket pt ON t.ID_C=pt.TICKET_ID_C ");
            localStringBuilder.append("WHERE pt.PROBLEM_ID_C=?");
            if (open) {
                localStringBuilder.append(" AND t.STATUS_C<>").append(3);
            }
            localPreparedStatement = localConnection.prepareStatement(localStringBuilder
                    .toString());
            localPreparedStatement.setLong(1, problemID);

            localResultSet = localPreparedStatement.executeQuery();

            while (localResultSet.next()) {
                Ticket ticket = new Ticket();
                ticket.setID(localResultSet.getLong("ID_C"));
                ticket.setSubject(localResultSet.getString("SUBJECT_C"));
                ticket.setPriority(localResultSet.getShort("PRIORITY_C"));

                short statusID = localResultSet.getShort("STATUS_C");

                TicketStatus status = new TicketStatus();
                status.setID(statusID);
                status.setName(localResultSet
                        .getString("STATUS_NAME"));
                status.setDefault(localResultSet
                        .getInt("STATUS_DEFAULT") == 1);
                status.setDeleted(localResultSet
                        .getInt("STATUS_DELETED") == 1);
                ticket.setStatus(status);

                ticket.setMarkAs(localResultSet.getShort("MARK_C"));

                TicketType type = new TicketType();
                type.setID(localResultSet.getLong("TYPE_C"));
                ticket.setType(type);

                ticket.setDueDate(localResultSet.getTimestamp("DUE_DATE_C"));
                ticket.setCreateDate(localResultSet.getTimestamp("CREATE_DATE_C"));
                ticket.setLastModifiedDate(localResultSet.getTimestamp("LAST_MODIFIED_DATE_C"));

                localArrayList.add(ticket);
            }
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(localConnection, localPreparedStatement, localResultSet);
        }

        return localArrayList;
    }

    public int getLinkedTickets(SimplePagingConfig paramPagingConfig,
                                List<Ticket> tickets) {
        Connection localConnection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;

        int cnt = 0;
        try {
            localConnection = getConnection();
            int offset = paramPagingConfig.getOffset();
            int limit = paramPagingConfig.getLimit();

            long ticketID = Long.parseLong(paramPagingConfig.getParameter("ticketID"));

            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder
                    .append("SELECT COUNT(TICKET_ID_C) AS CNT FROM fm_problem_ticket WHERE PROBLEM_ID_C=")
                    .append(ticketID);
            localPreparedStatement = localConnection.prepareStatement(localStringBuilder
                    .toString());

            localResultSet = localPreparedStatement.executeQuery();

            if (localResultSet.next()) {
                cnt = localResultSet.getInt("CNT");
            }

            if (cnt == 0) {
                return cnt;
            }

            localPreparedStatement.close();

            StringBuilder pageSql = new StringBuilder();
            pageSql.append("SELECT ");
            pageSql
                    .append("t.ID_C, t.SUBJECT_C, t.CREATE_DATE_C, t.LAST_MODIFIED_DATE_C FROM fm_ticket t ");
            pageSql
                    .append("INNER JOIN fm_problem_ticket pt ON t.ID_C=pt.TICKET_ID_C ");
            pageSql.append("WHERE pt.PROBLEM_ID_C=").append(ticketID);

            localPreparedStatement = localConnection.prepareStatement(SQL.getInstance()
                    .getPagingSQL(pageSql.toString(), offset, limit));
            localResultSet = localPreparedStatement.executeQuery();
            while (localResultSet.next()) {

                Ticket ticket = new Ticket();
                ticket.setID(localResultSet.getLong("ID_C"));
                ticket.setSubject(localResultSet.getString("SUBJECT_C"));

                ticket.setCreateDate(localResultSet.getTimestamp("CREATE_DATE_C"));

                ticket.setLastModifiedDate(localResultSet.getTimestamp("LAST_MODIFIED_DATE_C"));

                tickets.add(ticket);
            }
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(localConnection, localPreparedStatement, localResultSet);
        }

        return cnt;
    }

    public ArrayList<String> getTicketCcs(long ticketID) {
        ArrayList<String> cc = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;
        try {
            connection = getConnection();
            localPreparedStatement = connection
                    .prepareStatement("SELECT EMAIL_C FROM fm_ticket_mail WHERE TICKET_ID_C=? AND TYPE_C=?");

            localPreparedStatement.setLong(1, ticketID);
            localPreparedStatement.setInt(2, Ticket.MailType.CC.getID());

            localResultSet = localPreparedStatement.executeQuery();

            while (localResultSet.next())
                cc.add(localResultSet.getString("EMAIL_C"));
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(connection, localPreparedStatement, localResultSet);
        }

        return cc;
    }

    public ArrayList<TicketStatus> getTicketStatuses(User paramUser) {
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;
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
                    .getPrefPermission(paramUser);
            if (null != permission) {
                if (!permission.getPermissionEdit().canCloseTicket()) {
                    stringBuilder.append(" and id_c<>").append(3);
                }
                if (!permission.getPermissionEdit().canResolveTicket()) {
                    stringBuilder.append(" and id_c<>").append(2);
                }
            }

            if ((null != paramUser) && (paramUser.getRole() != 1)
                    && (paramUser.getRole() != 0)) {
                stringBuilder.append(" AND ID_C<>").append(3);
            }

            localPreparedStatement = connection.prepareStatement(stringBuilder
                    .toString());

            localResultSet = localPreparedStatement.executeQuery();

            while (localResultSet.next()) {
                TicketStatus localTicketStatus = new TicketStatus();
                localTicketStatus.setID(localResultSet.getShort("ID_C"));
                localTicketStatus.setName(localResultSet.getString("NAME_C"));
                localTicketStatus
                        .setDefault(localResultSet.getInt("DEFAULT_C") == 1);
                localTicketStatus
                        .setDeleted(localResultSet.getInt("DELETED_C") == 1);
                localTicketStatus.setCustomerID(getCustomerID());

                statuss.add(localTicketStatus);
            }
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(connection, localPreparedStatement, localResultSet);
        }

        return statuss;
    }

    public Map<Date, Integer> getTicketAppointments(long fromDateTime,
                                                    long toDateTime, TicketAppointment.Type paramType, User paramUser) {
        DataSeries localDataSeries = new DataSeries();
        AbsolutePeriod localAbsolutePeriod = new AbsolutePeriod();
        localAbsolutePeriod.setFrom(new Date(fromDateTime));
        localAbsolutePeriod.setTo(new Date(toDateTime));
        switch (paramType) {
            case CREATED:
                localDataSeries.setScope(DataSeries.Scope.CREATED);
                break;
            case CLOSED:
                localDataSeries.setScope(DataSeries.Scope.CLOSED);
                break;
            case RESOLVED:
                localDataSeries.setScope(DataSeries.Scope.RESOLVED);
                break;
            case OVERDUE:
                localDataSeries.setScope(DataSeries.Scope.OVER_DUE);
                break;
            default:
        }

        if ((paramUser != null) && (paramUser.getRole() == 2)) {
        }
        return DaoManager.getInstance().getDashboardDao(getCustomerID())
                .getTicketPeriodChartData(localDataSeries, localAbsolutePeriod,
                        paramUser);
    }

    public int getAppointmentTickets(SimplePagingConfig paramPagingConfig,
                                     List<Ticket> tickets, TicketSearchCondition paramTicketSearchCondition) {
        return searchTickets(paramPagingConfig, tickets, paramTicketSearchCondition);
    }

    public boolean ticketClosed(long ticketID) {
        Connection connection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;
        try {
            connection = getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT STATUS_C FROM fm_ticket WHERE ID_C=?");
            localPreparedStatement = connection.prepareStatement(stringBuilder
                    .toString());
            localPreparedStatement.setLong(1, ticketID);

            localResultSet = localPreparedStatement.executeQuery();

            if (localResultSet.next()) {
                long statusID = localResultSet.getLong("STATUS_C");
                return statusID == 3L;
            }

            return false;
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(connection, localPreparedStatement, localResultSet);
        }

        return false;
    }

    public int[] getLabelNumTotal(User assign, long categoryID, TicketFilter f) {
        int caseNum = 0;
        int groupNum = 0;
        Connection localConnection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;
        try {
            localConnection = getConnection();
            StringBuilder localStringBuilder = new StringBuilder();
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

            if ((categoryID == -4L) || (categoryID == -5L)) {
                int mentionNum = 0;
                if (categoryID == -4L) {
                    localStringBuilder.append("select count(user_id_c) as cnt from fm_ticket_assignee");

                    localStringBuilder.append(" where user_id_c =").append(
                            assign.getId());
                } else {
                    localStringBuilder
                            .append("select  count(id_c) as cnt from fm_ticket t ")
                            .append(whereBuilder).append(" and t.mark_c=").append(0)
                            .append(" and assignees_c is null");
                }
                localPreparedStatement = localConnection.prepareStatement(localStringBuilder
                        .toString());

                localResultSet = localPreparedStatement.executeQuery();

                if (localResultSet.next()) {
                    mentionNum = localResultSet.getInt("cnt");
                }
                return new int[]{mentionNum};
            }

            localStringBuilder.append("select count(t.id_c) as cnt, t.is_new_c from fm_ticket t ");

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
                localStringBuilder
                        .append(" inner join fm_ticket_label tl on t.id_c=tl.ticket_id_c ");
                whereBuilder.append(" and tl.label_id_c=").append(categoryID);
            }

            whereBuilder.append(" group by t.is_new_c");

            localPreparedStatement = localConnection.prepareStatement(localStringBuilder
                    .append(whereBuilder).toString());

            localResultSet = localPreparedStatement.executeQuery();

            while (localResultSet.next()) {
                if (localResultSet.getInt("is_new_c") == 1)
                    groupNum += localResultSet.getInt("cnt");
                else {
                    caseNum += localResultSet.getInt("cnt");
                }
            }
            return new int[]{groupNum, caseNum + groupNum};
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(localConnection, localPreparedStatement, localResultSet);
        }

        return new int[]{groupNum, groupNum + caseNum};
    }

    public boolean ticketExist(String messageID) {
        Connection localConnection = null;
        PreparedStatement localPreparedStatement = null;
        ResultSet localResultSet = null;
        try {
            localConnection = getConnection();
            localPreparedStatement = localConnection
                    .prepareStatement("select id_c from fm_ticket where msg_id_c=?");

            localPreparedStatement.setString(1, messageID);

            localResultSet = localPreparedStatement.executeQuery();

            return localResultSet.next();
        } catch (SQLException localSQLException) {
            _logger.error("", localSQLException);
        } finally {
            DBUtils.close(localConnection, localPreparedStatement, localResultSet);
        }

        return false;
    }
}
