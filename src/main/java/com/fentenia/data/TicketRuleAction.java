package com.fentenia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One action of a rule or of a bulk edit, with its value: a User for ASSIGN_TO, a Group for
 * SET_GROUP, a Short mark for MOVE_TO, a TicketCategorySet for SET_CATEGORY, an EmailNotification
 * for SEND_EMAIL, a TicketLabel for SET_LABEL, a Short for SET_PRIORITY, a TicketType for
 * SET_TICKET_TYPE and a TicketStatus for SET_STATUS.
 */
public class TicketRuleAction implements Serializable {

    public enum Action {
	ASSIGN_TO, SET_GROUP, MOVE_TO, SET_CATEGORY, SEND_EMAIL, SET_LABEL, SET_PRIORITY,
	SET_TICKET_TYPE, SET_STATUS
    }

    private Action _action;
    private Serializable _value;

    public TicketRuleAction() {
    }

    public void setAction(Action action) {
	_action = action;
    }

    public Action getAction() {
	return _action;
    }

    public void setValue(Serializable value) {
	_value = value;
    }

    public Serializable getValue() {
	return _value;
    }

    /**
     * Applies the action to the ticket in memory; saving is left to the caller. SEND_EMAIL
     * changes nothing here, the mail is sent by TicketRuler.
     */
    public void perform(Ticket ticket) {
	switch (_action) {
	    case ASSIGN_TO:
		ticket.addAssignTech((User) _value);
		break;
	    case SET_GROUP:
		ticket.setGroup((Group) _value);
		break;
	    case MOVE_TO:
		ticket.setMarkAs(((Number) _value).shortValue());
		break;
	    case SET_CATEGORY:
		TicketCategorySet categories = (TicketCategorySet) _value;
		ticket.setCategory(categories.getTicketCategory());
		ticket.setSubCategory(categories.getTicketSubCategory());
		break;
	    case SET_LABEL:
		if (ticket.getLabels() == null) {
		    ticket.setLabels(new ArrayList<TicketLabel>());
		}
		if (!ticket.getLabels().contains(_value)) {
		    ticket.getLabels().add((TicketLabel) _value);
		}
		break;
	    case SET_PRIORITY:
		ticket.setPriority(((Number) _value).shortValue());
		break;
	    case SET_TICKET_TYPE:
		ticket.setType((TicketType) _value);
		break;
	    case SET_STATUS:
		ticket.setStatus((TicketStatus) _value);
		break;
	    default:
		break;
	}
    }
}
