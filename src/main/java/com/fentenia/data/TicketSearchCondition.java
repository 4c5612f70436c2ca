package com.fentenia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A ticket search: conditions joined by the criteria, AND unless set otherwise.
 */
public class TicketSearchCondition implements Serializable {
    private RuleBase.Criteria _criteria = RuleBase.Criteria.AND;
    private List<Condition> _conditions = new ArrayList<Condition>();

    public TicketSearchCondition() {
    }

    public void setCriteria(RuleBase.Criteria criteria) {
	_criteria = criteria;
    }

    public RuleBase.Criteria getCriteria() {
	return _criteria;
    }

    /**
     * Keeps the caller's list itself.
     */
    @SuppressWarnings("unchecked")
    public void setConditions(List<? extends Condition> conditions) {
	_conditions = (List<Condition>) conditions;
    }

    public List<Condition> getConditions() {
	return _conditions;
    }

    /**
     * A subject searched for with only digits also names a ticket ID, as the database search
     * takes it. Returns that ID, or -1 when no subject condition is all digits.
     */
    public long getConditionTicketId() {
	for (Condition condition : _conditions) {
	    if (condition.getProperty() == Ticket.Property.SUBJECT && condition.getValue() != null
		    && condition.getValue().toString().matches("\\d+")) {
		try {
		    return Long.parseLong(condition.getValue().toString());
		} catch (NumberFormatException e) {
		    // too large to be a ticket ID
		}
	    }
	}
	return -1;
    }
}
