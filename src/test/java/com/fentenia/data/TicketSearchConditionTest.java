/*
 * Checks two defaults of a ticket search condition. Its conditions are joined with AND unless told
 * otherwise, and a subject made only of digits is read as a ticket ID.
 */
package com.fentenia.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TicketSearchConditionTest {

    private static Condition.StringCondition text(Ticket.Property property, String value) {
        Condition.StringCondition condition = new Condition.StringCondition();
        condition.setProperty(property);
        condition.setComparator(Condition.Comparator.CONTAINS);
        condition.setValue(value);
        return condition;
    }

    @Test
    public void searchJoinsConditionsWithAndUnlessTold() {
        assertEquals(RuleBase.Criteria.AND, new TicketSearchCondition().getCriteria());
    }

    @Test
    public void aSubjectOfDigitsAlsoNamesATicket() {
        List<Condition> conditions = new ArrayList<Condition>();
        conditions.add(text(Ticket.Property.DESCRIPTION, "42"));
        conditions.add(text(Ticket.Property.SUBJECT, "1057"));
        TicketSearchCondition search = new TicketSearchCondition();
        search.setConditions(conditions);
        // The description's "42" is passed over; only the all-digit subject gives the ID.
        assertEquals(1057L, search.getConditionTicketId());

        // The list is changed after setConditions and the result follows, so the search reads the
        // same list it was given. A subject with other words besides the digits yields -1.
        conditions.set(1, text(Ticket.Property.SUBJECT, "printer 1057"));
        assertEquals(-1L, search.getConditionTicketId());
    }
}
