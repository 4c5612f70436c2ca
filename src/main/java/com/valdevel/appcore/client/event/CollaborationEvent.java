/*
 * Wraps a TaskEvent so it can travel on the GWT event bus. Handlers registered under TYPE get it
 * through dispatch, which calls onCollaborationEvent with this event.
 */
package com.valdevel.appcore.client.event;

import com.valdevel.appcore.shared.event.TaskEvent;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Carries a TaskEvent that arrived through a collaboration channel onto the event bus.
 */
public class CollaborationEvent extends GwtEvent<CollaborationEvent.Handler> {
	public interface Handler extends EventHandler {
		void onCollaborationEvent(CollaborationEvent event);
	}

	/**
	 * The one key for this event: addHandler calls, such as the one in ExampleMainModule, must
	 * pass this same instance to be reached.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	private final TaskEvent event;

	public CollaborationEvent(TaskEvent event) {
		this.event = event;
	}

	public TaskEvent getEvent() {
		return event;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onCollaborationEvent(this);
	}
}
