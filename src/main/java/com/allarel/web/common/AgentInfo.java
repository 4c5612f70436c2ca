/*
 * Serializable bean describing one agent: its own and its customer's IDs, version and build, the
 * device's name, domain, machine type, domain role and MAC, a status code, the last login and its
 * groups. It has only getters and setters, with no checks or defaults beyond Java's, so the longs
 * and the status start at 0 and every reference starts at null.
 */
package com.allarel.web.common;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An agent installed on a computer of a customer.
 */
public class AgentInfo implements Serializable {
    private long _agentID;
    private long _customerID;
    private String _version;
    private String _buildNumber;
    private String _deviceName;
    private String _domain;
    private String _machineType;
    private String _domainRole;
    private String _mac;
    /**
     * A short code; this class gives its values no meaning and does not limit their range.
     */
    private short _status;
    private Date _lastLogin;
    /**
     * Raw Group, so the type of the members is not fixed here.
     */
    private List<Group> _groups;

    public long getAgentID() {
        return _agentID;
    }

    public void setAgentID(long agentID) {
        _agentID = agentID;
    }

    public long getCustomerID() {
        return _customerID;
    }

    public void setCustomerID(long customerID) {
        _customerID = customerID;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public String getBuildNumber() {
        return _buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        _buildNumber = buildNumber;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public void setDeviceName(String deviceName) {
        _deviceName = deviceName;
    }

    public String getDomain() {
        return _domain;
    }

    public void setDomain(String domain) {
        _domain = domain;
    }

    public String getMachineType() {
        return _machineType;
    }

    public void setMachineType(String machineType) {
        _machineType = machineType;
    }

    public String getDomainRole() {
        return _domainRole;
    }

    public void setDomainRole(String domainRole) {
        _domainRole = domainRole;
    }

    public String getMac() {
        return _mac;
    }

    public void setMac(String mac) {
        _mac = mac;
    }

    public short getStatus() {
        return _status;
    }

    public void setStatus(short status) {
        _status = status;
    }

    public Date getLastLogin() {
        return _lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        _lastLogin = lastLogin;
    }

    /**
     * Returns the stored list itself, so changing the list changes this agent's groups.
     */
    public List<Group> getGroups() {
        return _groups;
    }

    public void setGroups(List<Group> groups) {
        _groups = groups;
    }
}
