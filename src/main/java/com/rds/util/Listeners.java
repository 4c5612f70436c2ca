package com.rds.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one kind that a component tells of its events. getListeners hands out a copy
 * typed as an array of that kind, so the caller may cast it and walk it while listeners are added.
 */
public class Listeners<T> {
	private final Class<T> _type;
	private final List<T> _listeners = new ArrayList<T>();

	public Listeners(Class<T> type) {
		_type = type;
	}

	public synchronized void add(T listener) {
		_listeners.add(listener);
	}

	/**
	 * The listeners added so far, or null when there are none.
	 */
	@SuppressWarnings("unchecked")
	public synchronized T[] getListeners() {
		if (_listeners.isEmpty()) {
			return null;
		}
		return _listeners.toArray((T[]) Array.newInstance(_type, _listeners.size()));
	}
}
