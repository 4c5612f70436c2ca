/*
 * Stand-in for the gwt-cal calendar library (not served by any registry reached here): the month
 * view. It draws the weeks of the calendar's month, Sunday first, each day with its number (a
 * click asks for the day) and the titles of the appointments that start on it (a click opens the
 * appointment); today is marked.
 */
package com.bradrydzewski.gwt.calendar.client.monthview;

import com.bradrydzewski.gwt.calendar.client.Appointment;
import com.bradrydzewski.gwt.calendar.client.CalendarWidget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import java.util.Date;

public class MonthView
{
	private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/** The day marked as today. */
	public Date getToday()
	{
		return new Date();
	}

	/** The first day drawn: the Sunday on or before the first of date's month. */
	public static Date firstDayShown(Date date)
	{
		Date first = CalendarUtil.copyDate(date);
		CalendarUtil.setToFirstDayOfMonth(first);
		CalendarUtil.addDaysToDate(first, -first.getDay());
		return first;
	}

	@SuppressWarnings("deprecation")
	public Widget render(final CalendarWidget calendar)
	{
		Date shown = calendar.getDate();
		Date day = firstDayShown(shown);
		Grid grid = new Grid(7, 7);
		grid.setStyleName("gwt-cal-month");
		grid.setWidth("100%");
		for (int i = 0; i < 7; i++)
		{
			grid.setText(0, i, DAYS[i]);
		}
		Date today = getToday();
		for (int row = 1; row < 7; row++)
		{
			for (int col = 0; col < 7; col++)
			{
				final Date cellDay = CalendarUtil.copyDate(day);
				FlowPanel cell = new FlowPanel();
				Label number = new Label(String.valueOf(cellDay.getDate()));
				number.setStyleName(cellDay.getMonth() == shown.getMonth() ? "day" : "day other-month");
				if (CalendarUtil.isSameDate(cellDay, today))
				{
					number.addStyleName("today");
				}
				number.addClickHandler(new ClickHandler()
				{
					public void onClick(ClickEvent event)
					{
						calendar.fireDateRequestEvent(cellDay);
					}
				});
				cell.add(number);
				for (final Appointment appointment : calendar.getAppointments())
				{
					if (appointment.getStart() != null && CalendarUtil.isSameDate(appointment.getStart(), cellDay))
					{
						Label title = new Label(appointment.getTitle());
						title.setStyleName("appointment");
						title.addClickHandler(new ClickHandler()
						{
							public void onClick(ClickEvent event)
							{
								calendar.fireOpenEvent(appointment);
							}
						});
						cell.add(title);
					}
				}
				grid.setWidget(row, col, cell);
				CalendarUtil.addDaysToDate(day, 1);
			}
		}
		return grid;
	}
}
