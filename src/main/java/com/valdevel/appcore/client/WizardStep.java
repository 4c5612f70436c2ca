package com.valdevel.appcore.client;

import com.google.gwt.user.client.ui.PushButton;

/**
 * A page of a WizardDialog; the dialog adds it as a widget.
 */
public interface WizardStep {
	/**
	 * Called when the step is selected, with the dialog's buttons.
	 */
	void init(PushButton previousButton, PushButton nextButton, PushButton cancelButton);

	void onPrevious();

	void onNext();

	/**
	 * Called when the slide to this step has ended.
	 */
	void onActive();
}
