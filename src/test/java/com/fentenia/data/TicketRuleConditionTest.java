/*
 * Checks how one ticket rule condition judges a ticket in memory, with no database. Each test
 * builds a fresh fixed ticket through ticket() and wraps a property, comparator and value in a
 * condition through condition(). It then asserts what isTrue returns for matching and non-matching
 * values. The cases cover status, subject text, the CC list, the category pair and priority.
 */
package com.fentenia.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class TicketRuleConditionTest {

    /**
     * Builds a condition from its three parts. The value is Serializable because the tests pass
     * statuses, strings, category sets and numbers through the same setter.
     */
    private static TicketRuleCondition condition(Ticket.Property property, Condition.Comparator comparator,
            Serializable value) {
        TicketRuleCondition condition = new TicketRuleCondition();
        condition.setProperty(property);
        condition.setComparator(comparator);
        condition.setValue(value);
        return condition;
    }

    /**
     * Each call gives a new ticket, so a test that changes it, as the sub-category test does,
     * leaves the others untouched. The ticket is closed, has high priority and carries two CC
     * addresses.
     */
    private static Ticket ticket() {
        Ticket ticket = new Ticket();
        ticket.setSubject("Printer on floor 2 is jammed");
        ticket.setStatus(new TicketStatus(TicketStatus.STATUS_CLOSED));
        ticket.setPriority(Ticket.PRIORITY_HIGH);
        ticket.setCcs(new ArrayList<String>(Arrays.asList("ann@example.com", "bob@example.com")));
        return ticket;
    }

    @Test
    public void statusConditionMatchesOnTheStatusId() {
        Ticket ticket = ticket();
        // The condition holds a new status object, not the ticket's own, so the match with ID 3
        // shows the comparison goes by status ID. The closed status of the fixture therefore has
        // ID 3.
        assertTrue(condition(Ticket.Property.STATUS, Condition.Comparator.IS, new TicketStatus((short) 3)).isTrue(ticket));
        assertFalse(condition(Ticket.Property.STATUS, Condition.Comparator.IS, new TicketStatus((short) 0)).isTrue(ticket));
        assertTrue(condition(Ticket.Property.STATUS, Condition.Comparator.IS_NOT, new TicketStatus((short) 0)).isTrue(ticket));
        assertFalse(condition(Ticket.Property.STATUS, Condition.Comparator.IS_NOT, new TicketStatus((short) 3)).isTrue(ticket));
    }

    @Test
    public void textConditionsCompareTheSubject() {
        Ticket ticket = ticket();
        assertTrue(condition(Ticket.Property.SUBJECT, Condition.Comparator.CONTAINS, "jammed").isTrue(ticket));
        assertFalse(condition(Ticket.Property.SUBJECT, Condition.Comparator.CONTAINS, "toner").isTrue(ticket));
        // DOES_NOT_CONTAINS is the negation of CONTAINS: "toner" is absent from the subject, so it
        // holds.
        assertTrue(condition(Ticket.Property.SUBJECT, Condition.Comparator.DOES_NOT_CONTAINS, "toner").isTrue(ticket));
        assertTrue(condition(Ticket.Property.SUBJECT, Condition.Comparator.STARTS_WITH, "Printer").isTrue(ticket));
        // The subject starts with "Printer" but ends with "jammed", so ENDS_WITH fails on the same
        // word that STARTS_WITH accepts.
        assertFalse(condition(Ticket.Property.SUBJECT, Condition.Comparator.ENDS_WITH, "Printer").isTrue(ticket));
    }

    @Test
    public void ccConditionLooksForTheAddressInTheList() {
        Ticket ticket = ticket();
        // For a list property, IS means the value is one of the entries. The second CC address
        // matches although it is not the first in the list.
        assertTrue(condition(Ticket.Property.CC, Condition.Comparator.IS, "bob@example.com").isTrue(ticket));
        assertFalse(condition(Ticket.Property.CC, Condition.Comparator.IS, "carl@example.com").isTrue(ticket));
        assertTrue(condition(Ticket.Property.CC, Condition.Comparator.IS_NOT, "carl@example.com").isTrue(ticket));
    }

    @Test
    public void subCategoryConditionNeedsTheCategoryAndTheSubCategory() {
        Ticket ticket = ticket();
        ticket.setCategory(category(new TicketCategory(), "Hardware"));
        ticket.setSubCategory(category(new TicketSubCategory(), "Monitor"));
        TicketCategorySet printer = new TicketCategorySet();
        printer.setTicketCategory(category(new TicketCategory(), "Hardware"));
        printer.setTicketSubCategory(category(new TicketSubCategory(), "Printer"));
        // The category names agree but the sub-category names differ, so there is no match: the
        // category alone is not enough.
        assertFalse(condition(Ticket.Property.SUB_CATEGORY, Condition.Comparator.IS, printer).isTrue(ticket));
        // Renaming the set's sub-category to the ticket's makes the condition true. The objects
        // stay distinct, so both parts compare by name.
        printer.getTicketSubCategory().setCategory("Monitor");
        assertTrue(condition(Ticket.Property.SUB_CATEGORY, Condition.Comparator.IS, printer).isTrue(ticket));
    }

    /**
     * Sets the name and hands back the same object under its own type, so one helper serves both
     * TicketCategory and TicketSubCategory.
     */
    private static <T extends TicketCategoryBase> T category(T category, String name) {
        category.setCategory(name);
        return category;
    }

    @Test
    public void priorityComparesAsNumbers() {
        Ticket ticket = ticket();
        // The value 1 is a boxed Integer while getPriority yields a short, so GT and LT must
        // compare the numbers across types. High priority is above 1.
        assertTrue(condition(Ticket.Property.PRIORITY, Condition.Comparator.GT, 1).isTrue(ticket));
        assertFalse(condition(Ticket.Property.PRIORITY, Condition.Comparator.LT, 1).isTrue(ticket));
        assertTrue(condition(Ticket.Property.PRIORITY, Condition.Comparator.IS, Ticket.PRIORITY_HIGH).isTrue(ticket));
    }
}
