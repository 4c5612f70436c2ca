/*
 * Stand-in for the gwt-cal calendar library (not served by any registry reached here): a click on
 * a day; the target is the day.
 */
package com.bradrydzewski.gwt.calendar.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class DateRequestEvent<T> extends GwtEvent<DateRequestHandler<T>>
{
	private static Type<DateRequestHandler<?>> TYPE;

	private final T target;

	public DateRequestEvent(T target)
	{
		this.target = target;
	}

	public static Type<DateRequestHandler<?>> getType()
	{
		if (TYPE == null)
		{
			TYPE = new Type<DateRequestHandler<?>>();
		}
		return TYPE;
	}

	public T getTarget()
	{
		return target;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Type<DateRequestHandler<T>> getAssociatedType()
	{
		return (Type) getType();
	}

	@Override
	protected void dispatch(DateRequestHandler<T> handler)
	{
		handler.onDateRequested(this);
	}
}
