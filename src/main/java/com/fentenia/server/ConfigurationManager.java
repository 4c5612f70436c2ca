package com.fentenia.server;

/**
 * The server's task settings. The daily purge of old spam and deleted tickets runs unless the
 * stored property enable_task_scheduler is "false".
 */
public class ConfigurationManager {
	public static final String ENABLE_TASK_SCHEDULER = "enable_task_scheduler";

	private final String _enableTaskScheduler;

	ConfigurationManager(String enableTaskScheduler) {
		_enableTaskScheduler = enableTaskScheduler;
	}

	public boolean isEnableAutoDeleteTickets() {
		return !"false".equalsIgnoreCase(_enableTaskScheduler);
	}
}
