package com.fentenia.data;

/**
 * Compares a user, such as the creator or an assignee.
 */
public class UserCondition extends Condition<User> {

    public UserCondition() {
    }
}
