/*
 * Extends the shared client Customer with account counts and limits: users, tickets, maximum
 * staff, used and additional storage, a priority alias and a deadline. Each value sits in its own
 * field and moves only through a plain getter and setter pair, with no checks or derived values.
 */
package com.fentenia.data;

import java.util.Date;

public class Customer extends com.common.client.data.Customer {

    private int numUsers;
    /**
     * Starts at -1, not 0, until setMaxStaffCount runs; as a short it cannot hold values above
     * 32767.
     */
    private short _maxStaffCount = -1;
    private int _additionalStorage = 0;
    private int numTickets;
    private long usedStorage;
    private String priorityAlias;
    private Date deadLine;

    public void setNumUsers(int num) {
	numUsers = num;
    }

    public int getNumUsers() {
	return numUsers;
    }

    public void setMaxStaffCount(short c) {
	_maxStaffCount = c;
    }

    public short getMaxStaffCount() {
	return _maxStaffCount;
    }

    public void setNumTickets(int num) {
	numTickets = num;
    }

    public int getNumTickets() {
	return numTickets;
    }

    public long getUsedStorage() {
	return usedStorage;
    }

    public void setUsedStorage(long used) {
	usedStorage = used;
    }

    public void setPriorityAlias(String alias) {
	priorityAlias = alias;
    }

    public String getPriorityAlias() {
	return priorityAlias;
    }

    public Date getDeadLine() {
	return deadLine;
    }

    public void setDeadLine(Date date) {
	deadLine = date;
    }

    /**
     * @return the additional storage
     */
    public int getAdditionalStorage() {
	return _additionalStorage;
    }

    /**
     * @param additional the additional storage to set
     */
    public void setAdditionalStorage(int additional) {
	_additionalStorage = additional;
    }
}
