package com.allarel.web.client.search.listener;

import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Listener;

/**
 * A listener of clicks: each event it gets goes to handleClickEvent.
 */
public abstract class ClickListener<E extends BaseEvent> implements Listener<E> {

	public void handleEvent(E event) {
		handleClickEvent(event);
	}

	public abstract void handleClickEvent(E event);
}
