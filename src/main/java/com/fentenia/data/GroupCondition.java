package com.fentenia.data;

/**
 * Compares a group.
 */
public class GroupCondition extends Condition<Group> {

    public GroupCondition() {
    }
}
