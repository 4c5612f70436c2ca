package com.fentenia.data;

/**
 * Compares a ticket type.
 */
public class TicketTypeCondition extends Condition<TicketType> {

    public TicketTypeCondition() {
    }
}
