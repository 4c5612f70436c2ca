package com.fentenia.data;

import java.io.Serializable;

/**
 * What every stored rule shares: its row in fm_ticket_rule (ID, name, description, enabled,
 * trigger, type, priority) and its conditions with the criteria joining them. The type is 1 for
 * ticket rules, 2 for notification rules, 3 for SLA rules and 4 for mail parser rules.
 */
public abstract class RuleBase implements Serializable {

    public enum Criteria {
	AND, OR
    }

    private long _id = -1;
    private long _customerID = -1;
    private String _name;
    private String _description;
    private boolean _enabled;
    private TicketRule.Trigger _trigger = TicketRule.Trigger.NONE;
    private short _type;
    private short _priority;
    private Criteria _criteria = Criteria.AND;
    private TicketRuleCondition[] _conditions;

    protected RuleBase(short type) {
	_type = type;
    }

    public void setID(long id) {
	_id = id;
    }

    public long getID() {
	return _id;
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getCustomerID() {
	return _customerID;
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setDescription(String description) {
	_description = description;
    }

    public String getDescription() {
	return _description;
    }

    public void setEnabled(boolean enabled) {
	_enabled = enabled;
    }

    public boolean isEnabled() {
	return _enabled;
    }

    public void setTrigger(TicketRule.Trigger trigger) {
	_trigger = trigger;
    }

    public TicketRule.Trigger getTrigger() {
	return _trigger;
    }

    public void setType(short type) {
	_type = type;
    }

    public short getType() {
	return _type;
    }

    public void setPriority(short priority) {
	_priority = priority;
    }

    public short getPriority() {
	return _priority;
    }

    public void setCriteria(Criteria criteria) {
	_criteria = criteria;
    }

    public Criteria getCriteria() {
	return _criteria;
    }

    public void setTicketRuleConditions(TicketRuleCondition[] conditions) {
	_conditions = conditions;
    }

    public TicketRuleCondition[] getTicketRuleConditions() {
	return _conditions;
    }
}
