package com.allarel.server;

/**
 * One call to an agent that a server thread waits for (see Synchronized2AgentCallBase):
 * preWait sends the request, notify(value) hands over the agent's reply and wakes the waiting
 * thread, postWait(value) then sees the reply (null when none came in time).
 */
public abstract class SyncCall {
	private Object _result;

	public abstract void preWait();

	protected abstract void postWait(Object value);

	public void postWait() {
		postWait(_result);
	}

	/**
	 * Called with the call's lock held.
	 */
	public void notify(Object value) {
		_result = value;
		notifyAll();
	}

	public Object getResult() {
		return _result;
	}
}
