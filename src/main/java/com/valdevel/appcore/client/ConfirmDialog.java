package com.valdevel.appcore.client;

import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

/**
 * Asks one question with a confirm and a cancel option; only the confirm option calls onConfirmed.
 */
public abstract class ConfirmDialog extends OptionsDialog {
	/**
	 * Assigned by getContent() during the superclass constructor.
	 */
	private HTML content;
	private String confirm;

	public ConfirmDialog(String title, String message, String confirm, String cancel) {
		super(title, new String[] { confirm, cancel });
		this.confirm = confirm;
		content.setHTML(message);
	}

	@Override
	public Widget getContent() {
		content = new HTML();
		content.setStyleName("fs-DialogDefaultContent");
		return content;
	}

	@Override
	protected void onOptionSelected(String option) {
		if (option.equals(confirm)) {
			onConfirmed();
		}
	}

	protected abstract void onConfirmed();
}
