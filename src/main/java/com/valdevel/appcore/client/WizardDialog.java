/*
 * A modal dialog that steps through an array of pages: each step becomes one page of a WizardPanel
 * and gets one indicator image in the bottom bar. The previous, next and cancel buttons go through
 * onClick, and the Escape key goes straight to cancel. previous and next first notify the current
 * step, then call the overridable onPrevious and onNext hooks, which move with selectStep.
 * selectStep keeps the shared step index, the indicator images, the visibility of the previous
 * button and the label of the next button in step with each other. onBusy and onIdle lay a glass
 * panel with a loading image over the content area.
 */
package com.valdevel.appcore.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A dialog-based implementation of a wizard.
 */
public class WizardDialog extends DialogBox implements ActivityIndicator,
    ClickHandler {

	// the wizard page panel
	protected final WizardPanel wizardPanel;

	// the icons for the active and the inactive step
	protected final ImageResource inactiveStep, activeStep;

	// button texts
	private final String next, done;

	// the current step (first displayed step is 0)
	protected int step = 0;

	// all the steps which hold the widgets
	protected WizardStep[] steps;

	// the buttons
	protected PushButton previousButton, nextButton, cancelButton;

	// the step images
	protected Image[] stepImage;

	// the step indicator
	protected HorizontalPanel stepIndicatorPanel;

	// glass panel for activity indictor
	protected AbsolutePanel glassPanel = new AbsolutePanel();
	/**
	 * Holds the wizard panel and, while busy, the glass panel on top of it at the same size.
	 */
	private AbsolutePanel contentPanel;

	public WizardDialog(String title, WizardStep[] steps, String previous,
	    String next, String done, String cancel, ImageResource activeStep,
	    ImageResource inactiveStep, int width, int height) {
		// creates the dialog
		super(false, true);
		// The two image resources must be set before setSteps runs below, because it builds the
		// indicator images from them.
		this.next = next;
		this.done = done;
		this.inactiveStep = inactiveStep;
		this.activeStep = activeStep;
		setGlassEnabled(true);

		// sets up the glass panel
		glassPanel.setStyleName("fs-GlassPanel");

		// creates the buttons
		previousButton = new PushButton(previous);
		nextButton = new PushButton(next);
		cancelButton = new PushButton(cancel);
		nextButton.setStyleName("fs-ButtonDefault");
		previousButton.setStyleName("fs-ButtonDefault");
		cancelButton.setStyleName("fs-ButtonDefault");

		// creates the widget
		setText(title);
		// The Escape handler is a DOM handler on the content panel, so it catches key presses
		// inside the dialog and bypasses onClick. Default handling and propagation are stopped
		// before cancelling.
		VerticalPanel verticalPanel = new VerticalPanel() {
			{
				addDomHandler(new KeyDownHandler() {

					@Override
					public void onKeyDown(KeyDownEvent event) {
						if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
							event.preventDefault();
							event.stopPropagation();
							WizardDialog.this.cancel();
						}
					}
				}, KeyDownEvent.getType());
			}
		};

		// The buttons, wizardPanel and stepIndicatorPanel must all exist before setSteps, because
		// setSteps and selectStep write into each of them.
		wizardPanel = new WizardPanel(width);
		stepIndicatorPanel = new HorizontalPanel();
		stepIndicatorPanel.addStyleName("fs-WizardStepIndicator");

		// sets up the steps
		setSteps(steps);

		// sets up the wizard panel
		wizardPanel.setStyleName("fs-DialogContent");
		contentPanel = new AbsolutePanel();
		contentPanel.setSize(width + "px", height + "px");
		wizardPanel.setSize(width + "px", height + "px");
		glassPanel.setSize(width + "px", height + "px");
		// The image is offset by 8 pixels so that a 16-pixel image is centred. For example, at 600
		// by 400 it is placed at (292, 192).
		glassPanel.add(new Image("/loading.gif"), width / 2 - 8, height / 2 - 8);
		contentPanel.add(wizardPanel);
		verticalPanel.add(contentPanel);

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		buttonPanel.setStyleName("fs-DialogButtons");
		buttonPanel.add(previousButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(cancelButton);

		// adds the handlers
		previousButton.addClickHandler(this);
		nextButton.addClickHandler(this);
		cancelButton.addClickHandler(this);

		HorizontalPanel bottomPanel = new HorizontalPanel();
		bottomPanel.setSpacing(10);
		bottomPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		bottomPanel.setWidth("100%");
		bottomPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		bottomPanel.add(stepIndicatorPanel);
		bottomPanel.setCellWidth(stepIndicatorPanel, "100%");
		// This is checked only for the steps given here, so a later setSteps does not change
		// whether the indicator is shown.
		if (steps.length == 1) {
			stepIndicatorPanel.setVisible(false);
		}
		bottomPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		bottomPanel.add(buttonPanel);
		verticalPanel.add(bottomPanel);
		setStyleName("fs-DialogBox");
		setWidget(verticalPanel);
	}

	/**
	 * Allows to replace all the steps of the dialog.
	 */
	public void setSteps(WizardStep[] steps) {
		// The current step index is kept, so the new array must have more entries than that index.
		// Both panels are cleared before they are rebuilt, so old pages and images do not remain.
		this.steps = steps;
		stepIndicatorPanel.clear();
		wizardPanel.clear();
		stepImage = new Image[steps.length];
		for (int i = 0; i < steps.length; i++) {
			wizardPanel.addPanel((Widget) steps[i]);
			if (i == step) {
				stepImage[i] = new Image(activeStep);
			} else {
				stepImage[i] = new Image(inactiveStep);
			}
			stepIndicatorPanel.add(stepImage[i]);
		}
		selectStep(step, false);
	}

	/**
	 * Allows people overwriting this to get access to the wizard steps.
	 */
	public WizardStep[] getSteps() {
		return steps;
	}

	/**
	 * Seiches to another step. Make sure 0 &gt;= step &lt;=steps.
	 */
	public void selectStep(int step, boolean animate) {
		// The old step's image is reset before this.step is overwritten. Valid steps run from 0 to
		// steps.length - 1.
		stepImage[this.step].setResource(inactiveStep);
		this.step = step;
		previousButton.setVisible(step > 0);
		stepImage[step].setResource(activeStep);
		wizardPanel.selectStep(step, animate);

		// change the next button
		if (step == steps.length - 1) {
			nextButton.getUpFace().setText(done);
			nextButton.getUpDisabledFace().setText(done);
			nextButton.getUpHoveringFace().setText(done);
			nextButton.setStyleName("fs-ButtonSecondary");
		} else {
			nextButton.getUpFace().setText(next);
			nextButton.getUpDisabledFace().setText(next);
			nextButton.getUpHoveringFace().setText(next);
			nextButton.setStyleName("fs-ButtonDefault");
		}

		// notify the step
		steps[step].init(previousButton, nextButton, cancelButton);
	}

	/**
	 * Event handling of clicking the buttons.
	 */
	@Override
	public void onClick(ClickEvent event) {
		Object source = event.getSource();
		if (source == nextButton) {
			next();
		} else if (source == previousButton) {
			previous();
		} else if (source == cancelButton) {
			cancel();
		}
	}

	/**
	 * Go to previous step.
	 */
	public void previous() {
		// The current step is told before the index changes. This must not run on step 0, which is
		// why the previous button is hidden there.
		steps[step].onPrevious();
		onPrevious();
	}

	/**
	 * Go to next step.
	 */
	public void next() {
		steps[step].onNext();
		onNext();
	}

	/**
	 * Done.
	 */
	public void done() {
		hide();
		onDone();
	}

	/**
	 * Cancel.
	 */
	public void cancel() {
		hide();
		onCancel();
	}

	@Override
	public void onBusy() {
		// The index check stops the glass panel from being added twice when onBusy is called more
		// than once.
		if (contentPanel.getWidgetIndex(glassPanel) == -1) {
			contentPanel.add(glassPanel, 0, 0);
		}
	}

	@Override
	public void onIdle() {
		contentPanel.remove(glassPanel);
	}

	protected void onPrevious() {
		selectStep(step - 1, true);
		previousButton.setVisible(step > 0);
	}

	/**
	 * Moves forward one step, or on the last step closes the dialog through done().
	 */
	protected void onNext() {
		if (step < steps.length - 1) {
			selectStep(step + 1, true);
			previousButton.setVisible(true);
		} else {
			done();
		}
	}

	/**
	 * This hook and onCancel are empty here and are called after the dialog is hidden, so
	 * subclasses can react.
	 */
	protected void onDone() {
	}

	protected void onCancel() {
	}
}
