package com.fentenia.data;

/**
 * A service level rule. The worker checks the tickets matching its conditions: one still
 * unassigned when the assign timeout has passed since creation gets the assign timeout actions,
 * one not yet solved or closed when the resolve timeout has passed gets the resolve timeout
 * actions. With duringWorkHour only the customer's work minutes count.
 */
public class SLARule extends RuleBase {
    private boolean _duringWorkHour;
    private Period _assignTimeout;
    private Period _resolveTimeout;
    private TicketRuleAction[] _assignTimeoutActions;
    private TicketRuleAction[] _resolveTimeoutActions;

    public SLARule() {
	super((short) 3);
    }

    public void setDuringWorkHour(boolean duringWorkHour) {
	_duringWorkHour = duringWorkHour;
    }

    public boolean isDuringWorkHour() {
	return _duringWorkHour;
    }

    public void setAssignTimeout(Period assignTimeout) {
	_assignTimeout = assignTimeout;
    }

    public Period getAssignTimeout() {
	return _assignTimeout;
    }

    public void setResolveTimeout(Period resolveTimeout) {
	_resolveTimeout = resolveTimeout;
    }

    public Period getResolveTimeout() {
	return _resolveTimeout;
    }

    public void setAssignTimeoutActions(TicketRuleAction[] actions) {
	_assignTimeoutActions = actions;
    }

    public TicketRuleAction[] getAssignTimeoutActions() {
	return _assignTimeoutActions;
    }

    public void setResolveTimeoutActions(TicketRuleAction[] actions) {
	_resolveTimeoutActions = actions;
    }

    public TicketRuleAction[] getResolveTimeoutActions() {
	return _resolveTimeoutActions;
    }
}
