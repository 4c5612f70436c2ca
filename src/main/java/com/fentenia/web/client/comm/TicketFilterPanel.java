/*
 * Builds a panel with two field sets of check boxes: four statuses and priority codes 0 to 3. Each
 * box carries its short code under the data key "value" and is kept in one of two lists. Apply
 * calls doFilter(), which reads the checked codes from each list in order and passes them in a new
 * TicketFilter to doFilter(TicketFilter), empty in this class. The assign-to-super flag is only
 * stored for callers and is not put into the filter.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.fentenia.data.TicketFilter;
import com.fentenia.data.TicketStatus;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.lang.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket list's quick filter: the statuses and priorities a ticket may have. Apply hands the
 * checked values to doFilter(TicketFilter), which the ticket tab overrides to reload its list.
 */
public class TicketFilterPanel extends ContentPanel
{
	/**
	 * Kept in the order the boxes are added, so checked() returns codes in display order.
	 */
	private final List<CheckBox> _statuses = new ArrayList<CheckBox>();
	private final List<CheckBox> _priorities = new ArrayList<CheckBox>();
	private boolean _assignToSuper;

	public TicketFilterPanel()
	{
		AppConstants c = AppGlobal.getAppConstants();
		setHeadingHtml(c.filter());
		setScrollMode(com.extjs.gxt.ui.client.Style.Scroll.AUTO);
		FieldSet status = new FieldSet();
		status.setHeadingHtml(c.statusOpen() + " / " + c.statusClosed());
		addCheck(status, _statuses, c.statusOpen(), TicketStatus.STATUS_OPEN);
		addCheck(status, _statuses, c.statusOnhold(), TicketStatus.STATUS_ON_HOLD);
		addCheck(status, _statuses, c.statusSolved(), TicketStatus.STATUS_SOLVED);
		addCheck(status, _statuses, c.statusClosed(), TicketStatus.STATUS_CLOSED);
		add(status);
		FieldSet priority = new FieldSet();
		priority.setHeadingHtml(c.priorityAlias());
		// A short loop variable makes addCheck store a boxed Short, which is the type checked()
		// casts back to.
		for (short p = 0; p < 4; p++)
		{
			addCheck(priority, _priorities, AppGlobal.getPriorityLabel(p), p);
		}
		add(priority);
		addButton(new Button(c.apply(), new SelectionListener<ButtonEvent>()
		{
			@Override
			public void componentSelected(ButtonEvent ce)
			{
				doFilter();
			}
		}));
	}

	private static void addCheck(FieldSet set, List<CheckBox> list, String label, short value)
	{
		CheckBox box = new CheckBox();
		box.setBoxLabel(label);
		// The short is autoboxed to Short; any other stored type would make the cast in checked()
		// fail.
		box.setData("value", value);
		set.add(box);
		list.add(box);
	}

	/**
	 * Set by the "view=super" start of the ticket tab: the tickets handed to the super customer.
	 */
	public void setAssignToSuper(boolean assignToSuper)
	{
		_assignToSuper = assignToSuper;
	}

	public boolean isAssignToSuper()
	{
		return _assignToSuper;
	}

	/** Builds the filter of the checked values and hands it to doFilter(TicketFilter). */
	public void doFilter()
	{
		TicketFilter filter = new TicketFilter();
		filter.setStatuses(checked(_statuses));
		filter.setPriorities(checked(_priorities));
		doFilter(filter);
	}

	private static short[] checked(List<CheckBox> boxes)
	{
		List<Short> values = new ArrayList<Short>();
		for (CheckBox box : boxes)
		{
			// An unset box may report null, which this treats as unchecked.
			if (Boolean.TRUE.equals(box.getValue()))
			{
				values.add((Short) box.getData("value"));
			}
		}
		// With nothing checked the result is an empty array, not null; checking Open and Closed
		// gives {STATUS_OPEN, STATUS_CLOSED}.
		short[] result = new short[values.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = values.get(i);
		}
		return result;
	}

	/**
	 * Hook for subclasses; the base ignores the filter.
	 */
	public void doFilter(TicketFilter ticketFilter)
	{
	}
}
