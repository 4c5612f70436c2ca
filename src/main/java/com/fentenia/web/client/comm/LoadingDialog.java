package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.MessageBox;

/**
 * One progress box over the page while a request runs: alert shows it with a message, hide
 * removes it.
 */
public class LoadingDialog {

	private static MessageBox _box;

	/**
	 * @param owner the component the request was started from
	 */
	public static void alert(Component owner, String message) {
		hide();
		_box = MessageBox.wait("", message, "");
	}

	public static void hide() {
		if (_box != null) {
			_box.close();
			_box = null;
		}
	}
}
