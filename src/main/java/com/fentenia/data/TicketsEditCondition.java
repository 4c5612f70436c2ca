package com.fentenia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A bulk edit of tickets: the actions to apply (at most one of each kind is read), an optional
 * new due date, and whether it applies to all tickets of the customer rather than the given IDs.
 * fromUI marks an edit that leaves the assignees alone.
 */
public class TicketsEditCondition implements Serializable {
    private ArrayList<TicketRuleAction> _actions = new ArrayList<TicketRuleAction>();
    private Date _dueDate;
    private boolean _allTickets;
    private boolean _fromUI;

    public TicketsEditCondition() {
    }

    public void addAction(TicketRuleAction action) {
	_actions.add(action);
    }

    /**
     * The first action of that kind, or null.
     */
    public TicketRuleAction getAction(TicketRuleAction.Action kind) {
	for (TicketRuleAction action : _actions) {
	    if (action.getAction() == kind) {
		return action;
	    }
	}
	return null;
    }

    /**
     * True when the edit changes nothing: no action and no due date.
     */
    public boolean isEmpty() {
	return _actions.isEmpty() && _dueDate == null;
    }

    private Serializable valueOf(TicketRuleAction.Action kind) {
	TicketRuleAction action = getAction(kind);
	return action == null ? null : action.getValue();
    }

    public TicketType getType() {
	return (TicketType) valueOf(TicketRuleAction.Action.SET_TICKET_TYPE);
    }

    public TicketStatus getStatus() {
	return (TicketStatus) valueOf(TicketRuleAction.Action.SET_STATUS);
    }

    /**
     * -1 when the edit sets no priority.
     */
    public short getPriority() {
	Serializable value = valueOf(TicketRuleAction.Action.SET_PRIORITY);
	return value == null ? -1 : ((Number) value).shortValue();
    }

    public TicketCategorySet getCategorySet() {
	return (TicketCategorySet) valueOf(TicketRuleAction.Action.SET_CATEGORY);
    }

    public Group getGroup() {
	return (Group) valueOf(TicketRuleAction.Action.SET_GROUP);
    }

    /**
     * The users of the ASSIGN_TO actions, empty when there are none.
     */
    public List<User> getAssignTechs() {
	List<User> techs = new ArrayList<User>();
	for (TicketRuleAction action : _actions) {
	    if (action.getAction() == TicketRuleAction.Action.ASSIGN_TO) {
		techs.add((User) action.getValue());
	    }
	}
	return techs;
    }

    public void setDueDate(Date dueDate) {
	_dueDate = dueDate;
    }

    public Date getDueDate() {
	return _dueDate;
    }

    public void setAllTickets(boolean allTickets) {
	_allTickets = allTickets;
    }

    public boolean isAllTickets() {
	return _allTickets;
    }

    public void setFromUI(boolean fromUI) {
	_fromUI = fromUI;
    }

    public boolean isFromUI() {
	return _fromUI;
    }
}
