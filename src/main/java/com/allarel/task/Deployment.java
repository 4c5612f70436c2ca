/*
 * Bundles a deployment's identity (id, name, type, owner, last change, status) with the tasks to
 * run, the targets they run on and the trigger that says when. It is a plain Serializable bean,
 * and each field keeps its Java default (0 or null) until it is set.
 */
package com.allarel.task;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Tasks to run on targets when the trigger fires; type tells its kind (12 is wake-on-LAN).
 */
public class Deployment implements Serializable {
    private long _id;
    private String _name;
    /**
     * Declared short, so setType accepts only -32768..32767, and an int argument must be cast to
     * short.
     */
    private short _type;
    private String _owner;
    private Date _lastModified;
    private int _status;
    /**
     * Holds tasks as the base type, so CmdTask subclasses such as TaskHarddiskDefrag sit here
     * alongside plain Task objects.
     */
    private List<Task> _tasks;
    /**
     * Holds TaskTarget subclasses, for example an AgentsTarget carrying its list of agents.
     */
    private List<TaskTarget> _targets;
    /**
     * Holds any TaskTriggerData subclass, for example the shared TaskTriggerData.NOW for an
     * immediate run.
     */
    private TaskTriggerData _triggerData;

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public short getType() {
        return _type;
    }

    public void setType(short type) {
        _type = type;
    }

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String owner) {
        _owner = owner;
    }

    public Date getLastModified() {
        return _lastModified;
    }

    public void setLastModified(Date lastModified) {
        _lastModified = lastModified;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        _status = status;
    }

    public List<Task> getTasks() {
        return _tasks;
    }

    public void setTasks(List<Task> tasks) {
        _tasks = tasks;
    }

    public List<TaskTarget> getTargets() {
        return _targets;
    }

    public void setTargets(List<TaskTarget> targets) {
        _targets = targets;
    }

    public TaskTriggerData getTriggerData() {
        return _triggerData;
    }

    public void setTriggerData(TaskTriggerData triggerData) {
        _triggerData = triggerData;
    }
}
