/*
 * Stand-in for the gwt-cal calendar library (not served by any registry reached here): the
 * handler of a click on a day.
 */
package com.bradrydzewski.gwt.calendar.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface DateRequestHandler<T> extends EventHandler
{
	void onDateRequested(DateRequestEvent<T> event);
}
