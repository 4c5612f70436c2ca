package com.fentenia.web.client;

import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;

/**
 * Closes an error box of AppGlobal.handleRequestException; the log text, when given, is shown
 * after it.
 */
class MessageBoxCallback implements Listener<MessageBoxEvent> {

	private String _log;

	MessageBoxCallback(String log) {
		_log = log;
	}

	public void handleEvent(MessageBoxEvent be) {
		if (_log != null) {
			AppGlobal.alert(_log);
		}
	}
}
