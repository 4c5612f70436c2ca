/*
 * Builds the ticket-search part of a SQL query from a TicketSearchCondition. appendSearchCondition
 * walks each condition and adds join text to the caller's FROM builder. It writes one predicate
 * per condition into a temporary buffer and then adds them to the caller's WHERE builder as a
 * single "and (...)" group. getSqlOperator turns a condition's comparator into an operator
 * fragment, first normalising rule conditions through toConcreteCondition. For string and
 * user-name matches it records the value through bind instead of inlining it. Parameter values are
 * gathered in a map from 1-based placeholder position to value, which appendSearchCondition
 * returns.
 */
package com.fentenia.server;

import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.fentenia.data.CategoryCondition;
import com.fentenia.data.Condition;
import com.fentenia.data.Group;
import com.fentenia.data.GroupCondition;
import com.fentenia.data.HistoryStatusCondition;
import com.fentenia.data.Organization;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketTypeCondition;
import com.fentenia.data.User;
import com.fentenia.data.UserCondition;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Scoped to one customer through Dao4Customer; getCustomerID supplies the id that the CREATOR and
 * history-status clauses inline into the SQL.
 */
public class TicketSearcher extends Dao4Customer
{
    static Log _logger = LogFactory.getLog(TicketRuler.class);
    
    public TicketSearcher(long customerID)
    {
        super(customerID);
    }

   
    /**
     * Turns a TicketRuleCondition into the typed condition that matches the runtime class of its
     * value, copying comparator and property; any other condition comes back unchanged. A rule
     * condition whose value fits none of the listed classes, including a null value, yields null.
     */
    private Condition toConcreteCondition(Condition cond)
    {
        if (!(cond instanceof TicketRuleCondition)) {
            return cond;
        }

        Condition concreteCond = null;
        Object value = cond.getValue();

        if (value instanceof String) {
            concreteCond = new Condition.StringCondition();
        }
        else if (value instanceof Number) {
            concreteCond = new Condition.NumberCondition();
        }
        else if (value instanceof User) {
            concreteCond = new UserCondition();
        }
        else if (value instanceof TicketCategoryBase) {
            concreteCond = new CategoryCondition();
        }
        else if (value instanceof Organization) {
            // Organization and TicketStatus are reduced to their numeric id here, so the later
            // copy of the original value is skipped for them.
            concreteCond = new Condition.NumberCondition();
            concreteCond.setValue(((Organization)value).getId());
        }
        else if (value instanceof Group) {
            concreteCond = new GroupCondition();
        }
        else if (value instanceof TicketType) {
            concreteCond = new TicketTypeCondition();
        }
        else if (value instanceof TicketStatus) {
            concreteCond = new Condition.NumberCondition();
            concreteCond.setValue(((TicketStatus)value).getID());
        }

        if (concreteCond != null) {
            // Other types keep the original value object; for example a User value stays a User
            // inside the UserCondition.
            if (concreteCond.getValue() == null) {
                concreteCond.setValue(cond.getValue());
            }
            concreteCond.setComparator(cond.getComparator());
            concreteCond.setProperty(cond.getProperty());
        }

        return concreteCond;
    }
    
    /**
     * Returns the SQL text that follows a column for the condition's comparator, or null when the
     * condition type or comparator is not handled. Number, type and group conditions return the
     * bare operator and the caller appends the value. String and user conditions add '?'
     * placeholders themselves and record their values in holders, so the call must happen at the
     * point in the text where those placeholders belong.
     */
    private String getSqlOperator(Condition cond, Map<Integer, Object> holders)
    {
        // Normalised first so that rule conditions reach the typed branches below; a null result
        // falls through to the final else.
        cond = toConcreteCondition(cond);

        // Returns only in or not in; the caller has to supply the parenthesised list after it.
        if (cond instanceof CategoryCondition) {
            Condition.Comparator comparator = ((CategoryCondition)cond).getComparator();
            switch(comparator){
                case IS:
                    return "in";
                case IS_NOT:
                    return "not in";
                default:
                    return null;
            }
        }
        else if (cond instanceof TicketTypeCondition) {
            Condition.Comparator comparator = cond.getComparator();
            switch(comparator){
                case IS:
                    return "= ";
                case IS_NOT:
                    return "<>";
                case GE:
                    return ">=";
                case GT:
                    return ">";
                case LE:
                    return "<=";
                case LT:
                    return "<";
                default:
                    return null;
            }
        }
        else if (cond instanceof UserCondition) {
            // A UserCondition with no user yields a comparison with -1 and binds nothing.
            if (cond.getValue() == null) {
                return " = -1 ";
            }

            UserCondition uCond = (UserCondition)cond;
            User user = uCond.getValue();
            String name = user.getName();
            // a backslash is LIKE's escape, so one that is searched for is doubled
            String like = name == null ? null : name.replace("\\", "\\\\");
            Condition.Comparator comparator = uCond.getComparator();
            String subQ = " in (select id_c from user_t where name_c ";
            switch(comparator){
                case IS:
                    // An id of -1 means the user is known only by name, so the id is looked up
                    // with a subquery on user_t; otherwise the id is inlined. For example name
                    // "ann" with IS gives " in (select id_c from user_t where name_c =?)" with
                    // "ann" bound.
                    if (user.getId() == -1) {
                        return subQ + "=" + bind(holders, name) + ")";
                    }
                    else {
                        return "=" + user.getId();
                    }
                case IS_NOT:
                    if (user.getId() == -1) {
                        return  subQ + "<> " + bind(holders, name) + ")";
                    }
                    else {
                        return "<> " + user.getId();
                    }
                // The pattern comparators always use the name subquery, whatever the id, and bind
                // the escaped name wrapped in %; STARTS_WITH on "ann" binds "ann%".
                case CONTAINS:
                    return subQ + "like " + bind(holders, "%"+like+"%") + ")";
                case STARTS_WITH:
                    return subQ  + "like " + bind(holders, like+"%") + ")";
                case ENDS_WITH:
                    return subQ + "like " + bind(holders, "%"+like) + ")";
                default:
                    return null;
            }
        }
        else if (cond instanceof GroupCondition) {
            GroupCondition cnd = (GroupCondition)cond;
            Condition.Comparator comparator = cnd.getComparator();
            switch(comparator){
                case IS:
                    return "=";
                case IS_NOT:
                    return "<>";
                default:
                    return null;
            }
        }
        else if (cond instanceof Condition.StringCondition) {
            Condition.StringCondition tcond = (Condition.StringCondition)cond;
            Condition.Comparator comparator = tcond.getComparator();
            String value = tcond.getValue();
            // A null value is treated as the empty string, so IS binds "" and CONTAINS binds "%%".
            if (value == null) {
                value = "";
            }
            // Upper-cased because the SUBJECT clause compares against UPPER(t.SUBJECT_C), which
            // makes the match case-insensitive.
            value = value.toUpperCase();
            // Only the LIKE patterns use this escaped copy; IS and IS_NOT bind the plain
            // upper-cased value.
            String like = value.replace("\\", "\\\\");

            switch(comparator){
                case IS:
                    return "= " + bind(holders, value);
                case IS_NOT:
                    return  "<> " + bind(holders, value);
                case CONTAINS:
                    return "like " + bind(holders, "%"+like+"%");
                case STARTS_WITH:
                    return  "like " + bind(holders, like+"%");
                case ENDS_WITH:
                    return "like " + bind(holders, "%"+like);
                case DOES_NOT_CONTAINS:
                    return "not like " + bind(holders, "%"+like+"%");
                default:
                    return null;
            }            
        }
        else if (cond instanceof Condition.NumberCondition) {
            // Returns only the operator; callers append the number or a '?' themselves.
            Condition.NumberCondition ncond = (Condition.NumberCondition)cond;
            Condition.Comparator comparator = ncond.getComparator();
            switch(comparator){
                case IS:
                    return "= ";
                case IS_NOT:
                    return "<>";
                case GE:
                    return ">=";
                case GT:
                    return ">";
                case LE:
                    return "<=";
                case LT:
                    return "<";
                default:
                    return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Fills from with join text and where with the combined predicate, and returns the parameter
     * map keyed by 1-based placeholder position. The user only supplies the time zone for date
     * comparisons and may be null. Placeholders in where are numbered in holders as the text is
     * built. Placeholders that land in from go to fromHolders, and at the end the where positions
     * are shifted behind them.
     */
    Map<Integer, Object> appendSearchCondition(TicketSearchCondition criteria, StringBuilder from, final StringBuilder where, User user) {
        Map<Integer, Object> holders = new HashMap<Integer, Object>();
        Map<Integer, Object> fromHolders = new HashMap<Integer, Object>();
        // fromIdx counts placeholders added to from; joinIdx numbers join aliases so repeated
        // ASSIGNED_TO or LABEL conditions get distinct names such as tas1 or tl2.
        int fromIdx = 0;
        int joinIdx = 0;
        // With no conditions nothing is appended and an empty map is returned.
        if (criteria == null || criteria.getConditions() == null || criteria.getConditions().size() == 0) return holders;

        List<Condition> conds = criteria.getConditions();
        StringBuilder tempWhere = new StringBuilder();

        // Every clause is prefixed with the connective, including the first, and the leading copy
        // is cut off after the loop; an unmatched criteria value leaves it empty, in which case
        // nothing is cut off.
        String logic = "";

        switch(criteria.getCriteria())
        {
            case AND:
                logic = " AND ";
                break;
            case OR:
                logic = " OR ";
                break;
            default:
                break;
        }

        for (Condition cond : conds) {
            switch(cond.getProperty()) {
                // Matches the upper-cased subject and, when the value is all digits, also the
                // ticket id. For example CONTAINS "123" gives " (UPPER(t.SUBJECT_C) like ? OR
                // t.id_c=123) " with "%123%" bound.
                case SUBJECT:
                    String subVal = String.valueOf(cond.getValue());
                    tempWhere.append(logic).append(" (UPPER(t.SUBJECT_C) ").append(this.getSqlOperator(cond, holders));
                    if(subVal.matches("^\\d+$")) tempWhere.append(" OR t.id_c=").append(subVal);
                    tempWhere.append(") ");
                    break;

                case CREATOR:
                    // A plain string value is wrapped in a UserCondition around a new User
                    // carrying only that name, so getSqlOperator takes its UserCondition branch.
                    if (cond.getValue() instanceof String) {
                        UserCondition tmp = new UserCondition();
                        User userVal = new User();
                        userVal.setName((String)cond.getValue());

                        tmp.setValue(userVal);
                        tmp.setComparator(cond.getComparator());
                        cond = tmp;
                    }
                    String strId = (this.getSqlOperator(cond, holders));
                    // The creator match is also limited to tickets of this searcher's customer.
                    tempWhere.append(logic).append(" (t.USER_id_C ").append(strId).append(" AND t.CUSTOMER_ID_C=").append(this.getCustomerID()).append(") ");
                    break;
                // The value may be a Group or a Long id (any other type fails the cast); an id of
                // zero or below adds no clause at all. The operator comes from getSqlOperator and
                // the id is inlined after it.
                case GROUP:
                    long groupId = -1;
                    if(cond.getValue() instanceof Group){
                        groupId = ((Group)cond.getValue()).getID();
                    }
                    else{
                        groupId = ((Long)cond.getValue());
                    }

                    if(groupId > 0) tempWhere.append(logic).append(" t.group_id_c").append(getSqlOperator(cond, holders)).append(groupId).append(" ");
                    break;
                // Same shape as GROUP: the ticket's user id is tested against users listed in
                // fm_user_organization whose organization_id_c satisfies the operator; ids of zero
                // or below are skipped.
                case ORGANIZATION :
                    long orgId = -1;
                    if(cond.getValue() instanceof Organization){
                        orgId = ((Organization)cond.getValue()).getId();
                    }
                    else{
                        orgId = ((Long)cond.getValue());
                    }
                    if(orgId > 0) tempWhere.append(logic).append(" t.user_id_c in (select user_id_c from fm_user_organization where organization_id_c").append(getSqlOperator(cond, holders)).append(orgId).append(") ");
                    break;
                case CATEGORY:
                {
                    if (cond.getValue() instanceof Number) {
                        // A numeric value is cast to Long and the comparator is ignored: -100
                        // selects every ticket with a category id of zero or below, and any other
                        // number gives an exact match.
                        if(((Long)cond.getValue()).longValue() == -100L){
                            tempWhere.append(logic).append("t.CATEGORY_ID_C<=0 ");
                        }
                        else{
                            tempWhere.append(logic).append("t.CATEGORY_ID_C=").append(cond.getValue()).append(" ");
                        }
                    }
                    else if (cond.getValue() instanceof TicketCategoryBase) {
                        String op = null;
                        long id = ((TicketCategoryBase)cond.getValue()).getID();
                        if(id == -100L){
                            tempWhere.append(logic).append(" t.CATEGORY_ID_C<=0 ");
                        }
                        else{
                            // Only IS_NOT gives <>; every other comparator is treated as equality.
                            op = cond.getComparator() == Condition.Comparator.IS_NOT? "<>" : "=";
                            tempWhere.append(logic).append(" t.CATEGORY_ID_C").append(op).append(id).append(" ");
                        }
                    }
                }
                    break;
                case SUB_CATEGORY:
                {
                    String op = null;
                    TicketCategoryBase cat = null;
                    // A TicketCategorySet contributes its subcategory; otherwise the value itself
                    // must be a category.
                    if (cond.getValue() instanceof TicketCategorySet) {
                        cat = ((TicketCategorySet)cond.getValue()).getTicketSubCategory();
                    }
                    else {
                        cat = (TicketCategoryBase)cond.getValue();
                    }
                    op = cond.getComparator() == Condition.Comparator.IS_NOT? "<>" : "=";
                    tempWhere.append(logic).append(" t.SUB_CATEGORY_ID_C").append(op).append(cat.getID()).append(" ");
                }
                    break;
                case PRIORITY:
                    // The value is inlined through toSqlNumber, so it must be a number or a
                    // numeric string.
                    tempWhere.append(logic).append(" t.PRIORITY_C ").append(this.getSqlOperator(cond, holders)).append(" ").append(toSqlNumber(cond.getValue()));
                    break;
                case STATUS:
                
                    // Selects tickets whose most recent status change set the condition's status
                    // and happened on the day of the condition's date. Because this subquery sits
                    // in from, its two date placeholders are counted in fromHolders rather than
                    // holders.
                    if (cond instanceof HistoryStatusCondition) {
                        from.append(" INNER JOIN (");
                        from.append("SELECT DISTINCT(t.ID_C) FROM fm_ticket t INNER JOIN (");
                        from.append("SELECT hh.TICKET_ID_C, hh.DATE_C, hh.STATUS_C FROM fm_ticket_history hh INNER JOIN (");
                        // Innermost query: latest status-change date per ticket; joining back on
                        // date and ticket recovers that change's status.
                        from.append("SELECT h.TICKET_ID_C, MAX(h.DATE_C) AS MD FROM fm_ticket_history h ");                   
                        from.append("WHERE h.PROPERTY_C=").append(Ticket.Property.STATUS.getID());
                        from.append(" GROUP BY h.TICKET_ID_C");
                        from.append(") FM ON (hh.DATE_C=FM.MD AND FM.TICKET_ID_C=hh.TICKET_ID_C ) ");
                        from.append(" WHERE hh.STATUS_C=").append(((HistoryStatusCondition)cond).getStatus());
                        from.append(") FMM ON t.ID_C=FMM.TICKET_ID_C ");
                        from.append("WHERE t.CUSTOMER_ID_C=").append(this.getCustomerID());
                        from.append(" AND FMM.DATE_C ").append("< ? ");
                        from.append(" AND FMM.DATE_C ").append(">= ? ");
                        from.append(") tmp ON t.ID_C=tmp.ID_C ");
                        // The bounds are the start of the next day, put first for '< ?', and the
                        // start of the given day for '>= ?', in the JVM default time zone. A value
                        // at 14:30 on day D gives D+1 00:00 and D 00:00. Raising DAY_OF_YEAR past
                        // the year's end rolls over because Calendar is lenient by default.
                        long date = ((HistoryStatusCondition)cond).getValue().longValue();
                        java.sql.Date value = new java.sql.Date(date);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(value);                        
                        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        // Pre-increment keeps from positions 1-based and in text order.
                        fromHolders.put(++fromIdx, new java.sql.Timestamp(cal.getTime().getTime()));
                        
                        cal.setTime(value);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);                        
                        cal.set(Calendar.MILLISECOND, 0);
                        fromHolders.put(++fromIdx, new java.sql.Timestamp(cal.getTime().getTime()));
                    }
                    else {
                        // The value is taken from the normalised condition, so a TicketStatus
                        // becomes its numeric id before being inlined.
                        tempWhere.append(logic).append(" t.STATUS_C ").append(this.getSqlOperator(cond, holders)).append(" ").append(toSqlNumber(this.toConcreteCondition(cond).getValue()));
                    }
                    
                    break;
                case REQUEST_TYPE:
                    // A numeric value or a TicketType's id is inlined; other value types add no
                    // clause.
                    if (cond.getValue() instanceof Number) {
                        tempWhere.append(logic).append(" t.TYPE_C ").append(this.getSqlOperator(cond, holders)).append(" ").append(cond.getValue());
                    } 
                    else if (cond.getValue() instanceof TicketType) {
                        tempWhere.append(logic).append(" t.TYPE_C ").append(this.getSqlOperator(cond, holders)).append(" ").append(((TicketType)cond.getValue()).getID());
                    }
                    break;
                case ASSIGNED_TO:
                    // A null value matches tickets with no assignees_c. Otherwise a fresh inner
                    // join on fm_ticket_assignee is added per condition, so a ticket passes when
                    // any one of its assignee rows satisfies the operator.
                    if(cond.getValue() == null){
                        tempWhere.append(logic).append(" t.assignees_c is null ");
                    }
                    else{
                        String tas = "tas" + (++joinIdx);
                        from.append(" inner join fm_ticket_assignee ").append(tas).append(" on t.id_c=").append(tas).append(".ticket_id_c ");
                        tempWhere.append(logic).append(" ").append(tas).append(".user_id_c ").append(this.getSqlOperator(cond, holders));
                    }
                    break;
                case CREATE_DATE:
                        String userTz = null;
                        String defaultTz = null;
                        // Both offsets stay null unless the user has a time zone; then they hold
                        // the server default zone and the user's zone, as passed to
                        // getConvertTzField.
                        if (user != null && user.getTimezoneID() != null) {
                            defaultTz = this.getTzInHour(TimeZone.getDefault());
                            userTz = this.getTzInHour(TimeZone.getTimeZone(user.getTimezoneID()));
                        }
                        
                        // Same day window as the history-status case, but against the converted
                        // creation date; the order of the two puts matches the '< ?' then '>= ?'
                        // text.
                        if (cond instanceof HistoryStatusCondition) {
                            tempWhere.append(logic).append(" (").append(SQL.getInstance().getConvertTzField("t.CREATE_DATE_C", userTz, defaultTz));
                            tempWhere.append(" < ?  AND ");
                            tempWhere.append(SQL.getInstance().getConvertTzField("t.CREATE_DATE_C", userTz, defaultTz)).append(" >= ?) ");
                            long date = ((HistoryStatusCondition)cond).getValue().longValue();
                            java.sql.Date value = new java.sql.Date(date);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(value);
                            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            // Keys use holders.size() + 1 like bind, so positions stay contiguous
                            // with any placeholders getSqlOperator bound earlier.
                            holders.put(holders.size() + 1, new java.sql.Timestamp(cal.getTime().getTime()));
                            
                            cal.setTime(value);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);                        
                            cal.set(Calendar.MILLISECOND, 0);
                            holders.put(holders.size() + 1, new java.sql.Timestamp(cal.getTime().getTime()));
                        }
                        else {
                            // IS means created today: both sides are converted and cast to date,
                            // and the condition's value is ignored.
                            if (cond.getComparator() == Condition.Comparator.IS) {//is today
                                tempWhere.append(logic).append(" cast(").append(SQL.getInstance().getConvertTzField("t.CREATE_DATE_C", userTz, defaultTz));
                                tempWhere.append(" as date)=cast(").append(SQL.getInstance().getConvertTzField("current_timestamp", userTz, defaultTz)).append(" as date) ");
                            }
                            else {
                                // getSqlOperator is called before the value is put, so for these
                                // number comparators it binds nothing and the timestamp takes the
                                // next position. The value must be a Long in epoch milliseconds.
                                tempWhere.append(logic).append(SQL.getInstance().getConvertTzField("t.CREATE_DATE_C", userTz, defaultTz)).append(this.getSqlOperator(cond, holders)).append(" ? ");
                                holders.put(holders.size() + 1, new java.sql.Timestamp((Long)cond.getValue()));
                            }
                        }
                    break;
                case DUE_DATE:
                        {
                            // The variables declared in the CREATE_DATE case are in scope here but
                            // not initialised, so both are reset before use.
                            userTz = null;
                            defaultTz = null;
                            if (user != null && user.getTimezoneID() != null) {
                                defaultTz = this.getTzInHour(TimeZone.getDefault());
                                userTz = this.getTzInHour(TimeZone.getTimeZone(user.getTimezoneID()));
                            }
                            
                            if (cond instanceof HistoryStatusCondition) {
                                tempWhere.append(logic).append(" (").append(SQL.getInstance().getConvertTzField("t.DUE_DATE_C", userTz, defaultTz));
                                tempWhere.append(" < ? AND ");
                                tempWhere.append(SQL.getInstance().getConvertTzField("t.DUE_DATE_C", userTz, defaultTz));
                                tempWhere.append(" >= ? ");
                                tempWhere.append(" AND (t.STATUS_C<>").append(3).append(" AND t.STATUS_C<>").append(2).append(")) ");
                                long date = ((HistoryStatusCondition)cond).getValue().longValue();
                                java.sql.Date value = new java.sql.Date(date);
                                Calendar cal = Calendar.getInstance();
                                // This window is one day earlier than the others: from the start
                                // of the day before the given date up to the start of the given
                                // date. The first value put (D 00:00) fills '< ?' and the second
                                // (D-1 00:00) fills '>= ?'.
                                cal.setTime(value);
                                cal.set(Calendar.HOUR_OF_DAY, 0);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);                       
                                cal.set(Calendar.MILLISECOND, 0);
                                holders.put(holders.size() + 1, new java.sql.Timestamp(cal.getTime().getTime()));
                                
                                cal.setTime(value);
                                cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1);
                                cal.set(Calendar.HOUR_OF_DAY, 0);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);                            
                                cal.set(Calendar.MILLISECOND, 0);
                                holders.put(holders.size() + 1, new java.sql.Timestamp(cal.getTime().getTime()));
                            }
                            else {
                                if (cond.getComparator() == Condition.Comparator.IS) {//is today
                                    // Unlike CREATE_DATE, the today check for due dates applies no
                                    // time-zone conversion.
                                    tempWhere.append(logic).append(" cast(t.DUE_DATE_C as date)=").append(" cast(current_date as date) ");
                                }
                                else {
                                    tempWhere.append(logic).append(" t.DUE_DATE_C ").append(this.getSqlOperator(cond, holders)).append(" ? ");
                                    holders.put(holders.size() + 1, new java.sql.Timestamp((Long)cond.getValue()));
                                }
                            }

                        }
                    break;
                case MARK:
                    // As with PRIORITY, the value is inlined through toSqlNumber.
                    tempWhere.append(logic).append(" t.MARK_C ").append(this.getSqlOperator(cond, holders)).append(" ").append(toSqlNumber(cond.getValue()));
                    break;
                case LABEL:
                    // Each label condition gets its own join alias, numbered with the joinIdx
                    // counter shared with ASSIGNED_TO.
                    String tl = "tl" + (++joinIdx);
                    from.append(" INNER JOIN fm_ticket_label ").append(tl).append(" ON t.ID_C=").append(tl).append(".TICKET_ID_C ");
                    tempWhere.append(logic).append(" ").append(tl).append(".LABEL_ID_C").append(this.getSqlOperator(cond, holders)).append(toSqlNumber(cond.getValue())).append(" ");
            }
        }

        String t = tempWhere.toString();

        // Drops the leading connective; the length test skips the where change when no clause was
        // produced, for example when the only condition was a GROUP with id 0.
        if (t != null && t.length() > logic.length()) {
            String con = t.substring(logic.length());
            where.append(" and (").append(con).append(") ");
        }
        // Placeholders in from come first in the statement text, so each where position is shifted
        // by fromIdx; with two from dates, where position 1 becomes 3.
        if (fromIdx > 0) {
            for (Map.Entry<Integer, Object> e : holders.entrySet()) {
                fromHolders.put(e.getKey() + fromIdx, e.getValue());
            }
            return fromHolders;
        }
        return holders;
    }

    // the value goes to the statement as the next placeholder
    private static String bind(Map<Integer, Object> holders, Object value) {
        // The position is the map size plus one, so keys run 1, 2, 3 in the order bind is called.
        holders.put(holders.size() + 1, value);
        return "?";
    }

    /**
     * Renders a value as a numeric SQL literal: null becomes null, a Number its toString, and
     * anything else is parsed as a long after trimming. So " 42 " gives "42", and a non-numeric
     * string throws NumberFormatException.
     */
    private static String toSqlNumber(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
    }
   
   
}
