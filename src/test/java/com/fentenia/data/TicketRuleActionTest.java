/*
 * Checks that a TicketRuleAction applies its value to a ticket according to its Action kind. It
 * also checks that TicketsEditCondition reads a bulk edit's status, priority and assigned
 * technicians from the actions added to it. Finally, it checks that TicketRule.Trigger maps to and
 * from its stored short value.
 */
package com.fentenia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.io.Serializable;
import java.util.Date;

import org.junit.Test;

public class TicketRuleActionTest {

    private static TicketRuleAction action(TicketRuleAction.Action kind, Serializable value) {
        TicketRuleAction action = new TicketRuleAction();
        action.setAction(kind);
        action.setValue(value);
        return action;
    }

    @Test
    public void actionsChangeTheTicket() {
        Ticket ticket = new Ticket();
        TicketStatus solved = new TicketStatus(TicketStatus.STATUS_SOLVED);
        TicketCategory category = new TicketCategory();
        category.setCategory("Hardware");
        TicketSubCategory subCategory = new TicketSubCategory();
        subCategory.setCategory("Printer");
        TicketCategorySet categories = new TicketCategorySet();
        categories.setTicketCategory(category);
        categories.setTicketSubCategory(subCategory);

        action(TicketRuleAction.Action.SET_STATUS, solved).perform(ticket);
        // The value is a short; 3 must equal Ticket.PRIORITY_URGENT for the check below.
        action(TicketRuleAction.Action.SET_PRIORITY, (short) 3).perform(ticket);
        // SET_CATEGORY takes a TicketCategorySet and sets both category and subcategory from it.
        action(TicketRuleAction.Action.SET_CATEGORY, categories).perform(ticket);
        // MOVE_TO with Ticket.MARK_AS_SPAM marks the ticket as spam.
        action(TicketRuleAction.Action.MOVE_TO, Ticket.MARK_AS_SPAM).perform(ticket);

        // The very status instance is set on the ticket.
        assertSame(solved, ticket.getStatus());
        assertEquals(Ticket.PRIORITY_URGENT, ticket.getPriority());
        assertSame(category, ticket.getCategory());
        assertSame(subCategory, ticket.getSubCategory());
        assertTrue(ticket.isSpam());
    }

    @Test
    public void labelIsAddedOnce() {
        Ticket ticket = new Ticket();
        TicketLabel label = new TicketLabel();
        label.setID(7);
        TicketRuleAction setLabel = action(TicketRuleAction.Action.SET_LABEL, label);
        setLabel.perform(ticket);
        // Performing the same label action twice leaves one label on the ticket.
        setLabel.perform(ticket);
        assertEquals(1, ticket.getLabels().size());
    }

    @Test
    public void bulkEditReadsItsChangesFromTheActions() {
        TicketsEditCondition edit = new TicketsEditCondition();
        // A new condition is empty: priority -1, no status and an empty, non-null list of
        // technicians.
        assertTrue(edit.isEmpty());
        assertEquals(-1, edit.getPriority());
        assertNull(edit.getStatus());
        assertTrue(edit.getAssignTechs().isEmpty());

        User tech = new User(12, "tech");
        TicketStatus closed = new TicketStatus(TicketStatus.STATUS_CLOSED);
        edit.addAction(action(TicketRuleAction.Action.SET_STATUS, closed));
        edit.addAction(action(TicketRuleAction.Action.SET_PRIORITY, (short) 2));
        // Each added action feeds the getter that matches its kind.
        edit.addAction(action(TicketRuleAction.Action.ASSIGN_TO, tech));

        assertFalse(edit.isEmpty());
        assertSame(closed, edit.getStatus());
        assertEquals(2, edit.getPriority());
        assertEquals(1, edit.getAssignTechs().size());
        assertSame(tech, edit.getAssignTechs().get(0));
        // No action sets the type, so it stays null.
        assertNull(edit.getType());

        TicketsEditCondition dueOnly = new TicketsEditCondition();
        // A due date alone, with no actions, makes the condition non-empty.
        dueOnly.setDueDate(new Date());
        assertFalse(dueOnly.isEmpty());
    }

    @Test
    public void triggerIsReadBackFromItsStoredValue() {
        for (TicketRule.Trigger trigger : TicketRule.Trigger.values()) {
            // valueOf(getValue()) must return the same constant for every trigger.
            assertSame(trigger, TicketRule.Trigger.valueOf(trigger.getValue()));
        }
        // An unknown stored value gives null, not an exception.
        assertNull(TicketRule.Trigger.valueOf((short) 99));
    }
}
