package com.fentenia.data;

import java.io.Serializable;

/**
 * Number of tickets of one group, for the dashboard chart. The group is null for tickets of no
 * group.
 */
public class TicketByGroup implements Serializable {

    private Group _group;
    private int _number;

    public TicketByGroup() {
    }

    public void setGroup(Group group) {
	_group = group;
    }

    public Group getGroup() {
	return _group;
    }

    public void setNumber(int number) {
	_number = number;
    }

    public int getNumber() {
	return _number;
    }
}
