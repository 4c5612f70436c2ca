/*
 * Generic serializable group with an ID, a name, a member list and a separate count of empty
 * members; T is bounded by Serializable so the members can be serialized with the group.
 */
package com.allarel.web.common;

import java.io.Serializable;
import java.util.List;

/**
 * A named group, such as a group of agents.
 */
public class Group<T extends Serializable> implements Serializable {
    private long _id;
    private String _name;
    /**
     * Set on its own rather than computed from _members, so nothing keeps the two in step.
     */
    private int _emptyMembersCount;
    private List<T> _members;

    /**
     * Leaves the ID at 0 and the name and members null.
     */
    public Group() {
    }

    public Group(long id, String name) {
        _id = id;
        _name = name;
    }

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

    public int getEmptyMembersCount() {
        return _emptyMembersCount;
    }

    public void setEmptyMembersCount(int count) {
        _emptyMembersCount = count;
    }

    public List<T> getMembers() {
        return _members;
    }

    public void setMembers(List<T> members) {
        _members = members;
    }
}
