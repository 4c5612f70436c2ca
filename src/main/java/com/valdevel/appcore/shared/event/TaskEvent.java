package com.valdevel.appcore.shared.event;

import java.io.Serializable;

/**
 * An event the server pushes to the clients of a channel, GWT-RPC encoded.
 */
public abstract class TaskEvent implements Serializable {
	private static final long serialVersionUID = 1L;
}
