/*
 * Stand-in for the gwt-cal calendar library (not served by any registry reached here): the calendar
 * widget. It holds the appointments and the date shown, and its view draws them; opening an
 * appointment fires an OpenEvent, clicking a day a DateRequestEvent. Only the members the project
 * calls.
 */
package com.bradrydzewski.gwt.calendar.client;

import com.bradrydzewski.gwt.calendar.client.event.DateRequestEvent;
import com.bradrydzewski.gwt.calendar.client.event.DateRequestHandler;
import com.bradrydzewski.gwt.calendar.client.monthview.MonthView;
import com.google.gwt.event.logical.shared.HasOpenHandlers;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarWidget extends Composite implements HasOpenHandlers<Appointment>
{
	private SimplePanel panel = new SimplePanel();
	private Date date;
	private List<Appointment> appointments = new ArrayList<Appointment>();
	private MonthView view;
	private CalendarSettings settings = new CalendarSettings();

	public CalendarWidget(Date date)
	{
		initWidget(panel);
		setStyleName("gwt-cal");
		this.date = date;
	}

	public void setView(MonthView view)
	{
		this.view = view;
		resumeLayout();
	}

	public Date getDate()
	{
		return date;
	}

	/** Shows the month that holds date. */
	public void setDate(Date date)
	{
		this.date = date;
		resumeLayout();
	}

	public List<Appointment> getAppointments()
	{
		return appointments;
	}

	public void addAppointment(Appointment appointment)
	{
		appointments.add(appointment);
	}

	public void clearAppointments()
	{
		appointments.clear();
		resumeLayout();
	}

	/** Draws the view again, with the appointments added since. */
	public void resumeLayout()
	{
		if (view != null)
		{
			panel.setWidget(view.render(this));
		}
	}

	public CalendarSettings getSettings()
	{
		return settings;
	}

	public HandlerRegistration addOpenHandler(OpenHandler<Appointment> handler)
	{
		return addHandler(handler, OpenEvent.getType());
	}

	public HandlerRegistration addDateRequestHandler(DateRequestHandler<Date> handler)
	{
		return addHandler(handler, DateRequestEvent.getType());
	}

	/** Called by the view when an appointment is clicked. */
	public void fireOpenEvent(Appointment appointment)
	{
		OpenEvent.fire(this, appointment);
	}

	/** Called by the view when a day is clicked. */
	public void fireDateRequestEvent(Date day)
	{
		fireEvent(new DateRequestEvent<Date>(day));
	}
}
