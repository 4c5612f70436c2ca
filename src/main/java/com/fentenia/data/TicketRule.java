package com.fentenia.data;

/**
 * A rule run when a ticket is created or updated: when its conditions match, its actions are
 * performed on the ticket.
 */
public class TicketRule extends RuleBase {

    /**
     * When a rule runs; the value is stored in fm_ticket_rule.trigger_c. NONE is for rules that
     * no ticket event runs, such as SLA rules, which the worker checks on its own.
     */
    public enum Trigger {
	NONE(0), CREATED(1), UPDATED(2), CREATED_OR_UPDATED(3);

	private short _value;

	private Trigger(int value) {
	    _value = (short) value;
	}

	public short getValue() {
	    return _value;
	}

	/**
	 * An unknown value gives null.
	 */
	public static Trigger valueOf(short value) {
	    for (Trigger trigger : values()) {
		if (trigger._value == value) {
		    return trigger;
		}
	    }
	    return null;
	}
    }

    private TicketRuleAction[] _actions;

    public TicketRule() {
	super((short) 1);
    }

    public void setTicketRuleActions(TicketRuleAction[] actions) {
	_actions = actions;
    }

    public TicketRuleAction[] getTicketRuleActions() {
	return _actions;
    }
}
