/*
 * Checks rules kept by several ticket beans: TicketHistory's lookup of an item by property,
 * equality of TicketCategory, the sort order of PortletConfig, and TicketType.linkToProblem.
 */
package com.fentenia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TicketBeansTest {

    private static TicketHistoryItem item(Ticket.Property property, String newValue) {
	TicketHistoryItem item = new TicketHistoryItem();
	item.setProperty(property);
	item.setNewValue(newValue);
	return item;
    }

    @Test
    public void historyFindsTheFirstItemOfAProperty() {
	TicketHistory history = new TicketHistory();
	// An empty history returns null.
	assertNull(history.getHistoryItem(Ticket.Property.COMMENT));

	TicketHistoryItem status = item(Ticket.Property.STATUS, "open");
	TicketHistoryItem comment = item(Ticket.Property.COMMENT, "first");
	List<TicketHistoryItem> items = new ArrayList<TicketHistoryItem>(
		Arrays.asList(status, comment, item(Ticket.Property.COMMENT, "second")));
	history.setHistoryItems(items);

	// Of two COMMENT items, the earlier in list order is returned.
	assertSame(comment, history.getHistoryItem(Ticket.Property.COMMENT));
	assertSame(status, history.getHistoryItem(Ticket.Property.STATUS));
	assertNull(history.getHistoryItem(Ticket.Property.PRIORITY));
	// The UPDATE action's name is the lower-case word.
	assertEquals("update", TicketHistory.Action.UPDATE.getName());
    }

    @Test
    public void categoriesLoadedApartMatchByClassAndId() {
	TicketCategory withTicket = new TicketCategory();
	withTicket.setID(7);
	withTicket.setCategory("Hardware");
	TicketCategory inCondition = new TicketCategory();
	inCondition.setID(7);
	TicketSubCategory sub = new TicketSubCategory();
	sub.setID(7);

	// Same class and ID make two categories equal whatever their names, and their hash codes
	// agree, as hashed collections need.
	assertTrue(withTicket.equals(inCondition));
	assertEquals(withTicket.hashCode(), inCondition.hashCode());
	// A TicketSubCategory with the same ID is not equal, so the class is part of the check.
	assertFalse(withTicket.equals(sub));
	inCondition.setID(8);
	assertFalse(withTicket.equals(inCondition));
    }

    private static PortletConfig portlet(String name, int col, int row) {
	PortletConfig config = new PortletConfig();
	config.setPortletName(name);
	config.setColIndex(col);
	config.setRowIndex(row);
	return config;
    }

    @Test
    public void portletsSortRowByRowSoEachRowIndexIsValidOnInsert() {
	PortletConfig[] configs = {portlet("time_spend", 0, 2), portlet("ticket_by_status", 1, 1),
		portlet("ticket_by_priority", 1, 0), portlet("number_of_tickets_added_per_day", 0, 1),
		portlet("ticket_by_category", 0, 0)};
	// Sorted by row, then by column; as (col,row): (0,0) category, (1,0) priority, (0,1) per day,
	// (1,1) status, (0,2) time spend.
	Arrays.sort(configs);
	String[] order = new String[configs.length];
	for (int i = 0; i < configs.length; i++) {
	    order[i] = configs[i].getPortletName();
	}
	assertEquals(Arrays.asList("ticket_by_category", "ticket_by_priority", "number_of_tickets_added_per_day",
		"ticket_by_status", "time_spend"), Arrays.asList(order));
    }

    @Test
    public void everyTypeButProblemLinksToAProblem() {
	TicketType type = new TicketType();
	type.setID(1);
	// ID 1 gives false, ID 2 gives true.
	assertFalse(type.linkToProblem());
	type.setID(2);
	assertTrue(type.linkToProblem());
    }
}
