/*
 * Stand-in for the gwt-cal calendar library (not served by any registry reached here): the
 * appointment bean that the help desk's calendar entries extend. Only the members the project calls.
 */
package com.bradrydzewski.gwt.calendar.client;

import java.io.Serializable;
import java.util.Date;

public class Appointment implements Serializable
{
	private Date start;
	private Date end;
	private String title;
	private AppointmentStyle style = AppointmentStyle.DEFAULT;

	public Date getStart()
	{
		return start;
	}

	public void setStart(Date start)
	{
		this.start = start;
	}

	public void setEnd(Date end)
	{
		this.end = end;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setStyle(AppointmentStyle style)
	{
		this.style = style;
	}
}
