package com.fentenia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of a ticket chart: which tickets it counts (the scope, narrowed by the conditions),
 * with its name and colour, e.g. "#FF0000".
 */
public class DataSeries implements Serializable {

    /**
     * CREATED counts tickets by creation day, OPEN to RESOLVED by the day they entered that
     * status, ASSIGNED by assignment day and OVER_DUE by due day. ALL and UNCLOSED are running
     * totals.
     */
    public enum Scope {
	ALL, UNCLOSED, CREATED, OPEN, ON_HOLD, RESOLVED, CLOSED, ASSIGNED, OVER_DUE
    }

    private String _name;
    private String _color;
    private Scope _scope;
    private List<Condition> _conditions = new ArrayList<Condition>();

    public DataSeries() {
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setColor(String color) {
	_color = color;
    }

    public String getColor() {
	return _color;
    }

    public void setScope(Scope scope) {
	_scope = scope;
    }

    public Scope getScope() {
	return _scope;
    }

    public void setConditions(List<Condition> conditions) {
	_conditions = conditions;
    }

    public List<Condition> getConditions() {
	return _conditions;
    }
}
