package com.valdevel.appcore.shared.event;

import java.util.ArrayList;

/**
 * Pushed in place of events too large for the channel: the client fetches them by these keys.
 */
public class EventsAvailableEvent extends TaskEvent {
	private static final long serialVersionUID = 1L;

	private ArrayList<String> keys;
	private int size;

	protected EventsAvailableEvent() {
	}

	public EventsAvailableEvent(ArrayList<String> keys, int size) {
		this.keys = keys;
		this.size = size;
	}

	public ArrayList<String> getKeys() {
		return keys;
	}

	public int getSize() {
		return size;
	}
}
