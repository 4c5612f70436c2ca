/*
 * Stand-in for the gwt-cal calendar library (not served by any registry reached here): the
 * calendar's settings. The stand-in has no drag and drop, so the flag is only kept.
 */
package com.bradrydzewski.gwt.calendar.client;

public class CalendarSettings
{
	private boolean enableDragDrop;

	public void setEnableDragDrop(boolean enableDragDrop)
	{
		this.enableDragDrop = enableDragDrop;
	}
}
