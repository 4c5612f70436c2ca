/*
 * Decides whether a ticket meets one rule condition: extractPropertyValue reads the ticket field
 * named by getProperty, then isTrue compares it with getValue under getComparator. The text
 * comparators work on toString results, while IS and IS_NOT choose a comparison by the runtime
 * type of the rule value, using private helpers that match by ID or name rather than by equals.
 * Most branches treat a null on either side as no match, but IS_NOT with a String rule value
 * counts a null ticket value as a match.
 */
package com.fentenia.data;

import java.io.Serializable;
import java.util.List;

public class TicketRuleCondition extends Condition<Serializable> {

    public boolean isTrue(Ticket ticket) {
	Object compareValue = getValue();
	Object value = extractPropertyValue(ticket);

	switch (getComparator()) {
	    case CONTAINS:
		// A null on either side gives false for both CONTAINS and DOES_NOT_CONTAINS, so the two
		// are not opposites there; otherwise a subject "Printer down" contains "down".
		return value == null || compareValue == null ? false : value.toString().contains(compareValue.toString());
	    case DOES_NOT_CONTAINS:
		return value == null || compareValue == null ? false : !value.toString().contains(compareValue.toString());
	    case IS:
		// IS picks its comparison from the rule value's runtime type, not from the property.
		if (compareValue instanceof String) {
		    // For CC the ticket value is the list of cc addresses and the test is exact
		    // membership: ccs ["a", "b"] with rule value "b" is true.
		    if (getProperty() == Ticket.Property.CC) {
			@SuppressWarnings("unchecked")
			List<String> ccs = (List<String>) value;
			return listContains(ccs, compareValue.toString());
		    }
		    return value == null ? false : value.equals(compareValue);
		} else if (compareValue instanceof Organization) {
		    // An Organization rule value ignores the extracted value and asks whether the ticket's
		    // creator belongs to it; a ticket with no creator gives false.
		    return ticket.getCreator() == null ? false : ticket.getCreator().inOrganization((Organization) compareValue);
		} else if (compareValue instanceof Group) {
		    return sameGroup((Group) value, (Group) compareValue);
		} else if (compareValue instanceof TicketCategorySet) {
		    // Tested before TicketCategoryBase, so a TicketCategorySet rule value gets the set
		    // comparison on category and sub-category even if it is also a TicketCategoryBase.
		    return sameCategorySet((TicketCategorySet) value, (TicketCategorySet) compareValue);
		} else if (compareValue instanceof TicketCategoryBase) {
		    return sameCategory((TicketCategoryBase) value, (TicketCategoryBase) compareValue);
		} else if (compareValue instanceof TicketStatus) {
		    return sameStatus((TicketStatus) value, (TicketStatus) compareValue);
		} else if (compareValue instanceof Number) {
		    // Boxed equals, so the ticket value must be the same wrapper type as the rule number:
		    // the Short from PRIORITY equals only a Short of the same amount.
		    return compareValue.equals(value);
		} else if (compareValue instanceof User) {
		    return sameUser((User) value, (User) compareValue);
		} else if (compareValue instanceof TicketType) {
		    return sameType((TicketType) value, (TicketType) compareValue);
		}
		return false;
	    case IS_NOT:
		if (compareValue instanceof String) {
		    if (getProperty() == Ticket.Property.CC) {
			@SuppressWarnings("unchecked")
			List<String> ccs = (List<String>) value;
			return !listContains(ccs, compareValue.toString());
		    }
		    // A null ticket value counts as different, so IS_NOT is true here when the field is
		    // empty.
		    return value == null || !value.toString().equals(compareValue);
		} else if (compareValue instanceof Organization) {
		    // No creator gives false here too, so such a ticket matches neither IS nor IS_NOT for
		    // an organization.
		    return ticket.getCreator() == null ? false : !ticket.getCreator().inOrganization((Organization) compareValue);
		} else if (compareValue instanceof Group) {
		    return !sameGroup((Group) value, (Group) compareValue);
		} else if (compareValue instanceof TicketCategorySet) {
		    return !sameCategorySet((TicketCategorySet) value, (TicketCategorySet) compareValue);
		} else if (compareValue instanceof TicketCategoryBase) {
		    return !sameCategory((TicketCategoryBase) value, (TicketCategoryBase) compareValue);
		} else if (compareValue instanceof TicketStatus) {
		    return !sameStatus((TicketStatus) value, (TicketStatus) compareValue);
		} else if (compareValue instanceof TicketType) {
		    return !sameType((TicketType) value, (TicketType) compareValue);
		} else if (compareValue instanceof User) {
		    return !sameUser((User) value, (User) compareValue);
		} else if (compareValue instanceof Number) {
		    return !compareValue.equals(value);
		}
		return false;
	    case STARTS_WITH:
		return value == null || compareValue == null ? false : value.toString().startsWith(compareValue.toString());
	    case ENDS_WITH:
		return value == null || compareValue == null ? false : value.toString().endsWith(compareValue.toString());
	    case GT:
		if (compareValue instanceof Number) {
		    return ((Number) value).intValue() > ((Number) compareValue).intValue();
		}
	    // When the rule value is not a Number, GT falls through into LT, whose instanceof test
	    // also fails, so both reach the final return false.
	    case LT:
		if (compareValue instanceof Number) {
		    return ((Number) value).intValue() < ((Number) compareValue).intValue();
		}
	}
	// Comparators without a case above end here as false.
	return false;
    }

    /**
     * Case-sensitive exact match against each cc; a null or empty list matches nothing.
     */
    private boolean listContains(List<String> ccs, String mail) {
	if (ccs == null || ccs.size() == 0) {
	    return false;
	}
	for (String cc : ccs) {
	    if (cc.equals(mail)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Users match by name, not by equals; for ASSIGNED_TO the extracted value is the rule's own
     * user, so this is true whenever the ticket has that tech.
     */
    private boolean sameUser(User user, User compareUser) {
	return user == null || compareUser == null ? false : user.getName().equals(compareUser.getName());
    }

    private boolean sameType(TicketType type, TicketType compareType) {
	return type == null || compareType == null ? false : type.getID() == compareType.getID();
    }

    private boolean sameStatus(TicketStatus status, TicketStatus compareValue) {
	return status == null || compareValue == null ? false : status.getID() == compareValue.getID();
    }

    private boolean sameCategorySet(TicketCategorySet categories, TicketCategorySet compareCategories) {
	if (categories == null || compareCategories == null) {
	    return false;
	}
	// Sets match when both the categories and the sub-categories match.
	return sameCategory(categories.getTicketCategory(),
		compareCategories.getTicketCategory())
		&& sameCategory(categories.getTicketSubCategory(),
		compareCategories.getTicketSubCategory());
    }

    private boolean sameCategory(TicketCategoryBase category, TicketCategoryBase compareValue) {
	return category == null || compareValue == null ? false : category.getCategory().equals(compareValue.getCategory());
    }

    /**
     * compareValue needs no null check: both callers reach here only after compareValue instanceof
     * Group, which is false for null.
     */
    private boolean sameGroup(Group group, Group compareValue) {
	return group == null ? false : group.getName().equals(compareValue.getName());
    }

    /**
     * Properties without a case here, such as DUE_DATE or LABEL, give null, which isTrue then
     * treats as a missing value.
     */
    private Object extractPropertyValue(Ticket ticket) {
	switch (getProperty()) {
	    case CREATOR:
		// CREATOR yields the creator's name as a String, or null when the ticket has no creator.
		return ticket.getCreator() == null ? null : ticket.getCreator().getName();
	    case ASSIGNED_TO:
		// the rule's user when the ticket is assigned to it, for sameUser to match
		return ticket.hasAssignTech((User) getValue()) ? getValue() : null;
	    case CATEGORY:
		return ticket.getCategory();
	    case CC:
		return ticket.getCcs();
	    case GROUP:
		return ticket.getGroup();
	    case DESCRIPTION:
		return ticket.getDescription();
	    case PRIORITY:
		// The short is boxed to Short, which the Number equals tests in isTrue depend on.
		return ticket.getPriority();
	    case REQUEST_TYPE:
		return ticket.getType();
	    case SUB_CATEGORY:
		// Wraps the category and sub-category in a fresh set, so sameCategorySet can match on
		// both.
		TicketCategorySet categories = new TicketCategorySet();
		categories.setTicketCategory(ticket.getCategory());
		categories.setTicketSubCategory(ticket.getSubCategory());
		return categories;
	    case SUBJECT:
		return ticket.getSubject();
	    case STATUS:
		return ticket.getStatus();
	    case FROM:
		return ticket.getFrom();
	    case TO:
		// TO reads the ticket's mailbox, not its recipients list.
		return ticket.getMailBox();
	}
	return null;
    }
}
