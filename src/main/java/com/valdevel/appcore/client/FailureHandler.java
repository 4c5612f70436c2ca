package com.valdevel.appcore.client;

/**
 * Shows the failure of a server call; task is null for an untracked call.
 */
public interface FailureHandler {
	void handleException(Task task, Throwable caught);
}
