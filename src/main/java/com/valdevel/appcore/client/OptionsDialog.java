package com.valdevel.appcore.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Modal dialog with subclass content above one button per option. Escape always picks the last
 * option, Enter the default one.
 */
public abstract class OptionsDialog extends DialogBox implements ActivityIndicator, ClickHandler, KeyUpHandler {

	protected HorizontalPanel buttonPanel;
	protected PushButton[] buttons;
	protected String defaultOption;
	protected AbsolutePanel glassPanel;

	private String[] options;
	private String[] labels;
	private VerticalPanel verticalPanel;
	private boolean buttonFocussed = false;

	public OptionsDialog(String title, String[] options) {
		this(title, options, null);
	}

	public OptionsDialog(String title, String[] options, String[] labels) {
		setGlassEnabled(true);
		setStyleName("fs-DialogBox");
		// Set the dialog box's caption.
		setText(title);

		glassPanel = new AbsolutePanel();
		glassPanel.setStyleName("fs-GlassPanel");

		verticalPanel = new VerticalPanel() {
			{
				// Ensures we capture all key presses
				addDomHandler(OptionsDialog.this, KeyUpEvent.getType());
			}
		};

		verticalPanel.setWidth("100%");

		// Called from this constructor, before a subclass's field initializers run; a subclass
		// field set here must have no initializer.
		Widget content = getContent();
		content.addStyleName("fs-DialogContent");
		verticalPanel.add(content);

		// Applies only to widgets added after it, so the content keeps its alignment and the
		// buttons go right.
		verticalPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		buttonPanel = new HorizontalPanel();

		setOptions(options, labels);

		buttonPanel.setStyleName("fs-DialogButtons");

		verticalPanel.add(buttonPanel);
		setWidget(verticalPanel);

	}

	public abstract Widget getContent();

	public PushButton[] getButtons() {
		return buttons;
	}

	@Override
	public void onBusy() {
		if (verticalPanel.getWidgetIndex(glassPanel) == -1) {
			verticalPanel.add(glassPanel);
			Style glassStyle = glassPanel.getElement().getStyle();
			glassStyle.setPosition(Style.Position.ABSOLUTE);
			glassStyle.setTop(0, Style.Unit.PX);
			glassStyle.setBottom(0, Style.Unit.PX);
			glassStyle.setLeft(0, Style.Unit.PX);
			glassStyle.setRight(0, Style.Unit.PX);
			if (glassPanel.getWidgetCount() > 0) {
				glassPanel.setWidgetPosition(glassPanel.getWidget(0), glassPanel.getOffsetWidth() / 2 - 8,
						glassPanel.getOffsetHeight() / 2 - 8);
			}
		}
	}

	@Override
	public void onIdle() {
		verticalPanel.remove(glassPanel);
	}

	@Override
	public void show() {
		super.show();
		getBody().addClassName("fs-Modal");
		final Focusable elementToFocus = getElementToFocus();
		if (elementToFocus != null) {
			// Postpone focusing the desired element
			Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
				@Override
				public boolean execute() {
					elementToFocus.setFocus(true);
					return false;
				}
			}, 300);
		}
	}

	@Override
	public void hide() {
		super.hide();
		getBody().removeClassName("fs-Modal");
	}

	/**
	 * options must not be empty; a null or too short labels array falls back to the option
	 * strings.
	 */
	public void setOptions(String[] options, String[] labels) {
		this.options = options;
		this.labels = labels;
		buttonPanel.clear();
		buttons = new PushButton[options.length];
		for (int i = 0; i < options.length; i++) {
			String label = options[i];
			if (labels != null && labels.length > i) {
				label = labels[i];
			}
			buttons[i] = new PushButton(label);
			buttons[i].addFocusHandler(new FocusHandler() {

				@Override
				public void onFocus(FocusEvent event) {
					buttonFocussed = true;
				}
			});
			buttons[i].addBlurHandler(new BlurHandler() {

				@Override
				public void onBlur(BlurEvent event) {
					buttonFocussed = false;
				}
			});

			// If the actual label is written in uppercase it must be the
			// default option. Otherwise for a single option or for the
			// second last one the button is secondary
			if (options.length == 1 || i == options.length - 2) {
				buttons[i].setStyleName("fs-ButtonSecondary");
			} else if (label.toUpperCase().equals(label)) {
				// For two or more options display the uppercase option as the
				// default
				buttons[i].setStyleName("fs-ButtonPrimary");
				defaultOption = options[i];
			} else {
				buttons[i].setStyleName("fs-ButtonDefault");
			}

			// If no default has been identified choose the first option
			if (defaultOption == null) {
				defaultOption = options[0];
			}
			buttonPanel.add(buttons[i]);
			buttons[i].addClickHandler(this);
		}
	}

	@Override
	public void onClick(ClickEvent event) {
		hide();
		// Hiding first lets a dialog opened by onOptionSelected keep fs-Modal on the body.
		onOptionSelected(getSelectedOption((PushButton) event.getSource()));
	}

	@Override
	public void onKeyUp(KeyUpEvent event) {
		String[] options = this.options;
		// We must check for the escape key in any case even if we should ignore
		// the key events
		if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
			event.preventDefault();
			event.stopPropagation();
			hide();
			onOptionSelected(options[options.length - 1]);
		} else if (!ignoreKeyEvents()) {
			// Enter on a focused button is left to that button.
			if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER && !event.getNativeEvent().getShiftKey() && !buttonFocussed) {
				event.preventDefault();
				event.stopPropagation();
				hide();
				onOptionSelected(defaultOption);
			}
		}
	}

	/**
	 * Adds the loading image once; onBusy puts its corner 8 pixels up and left of the panel
	 * centre: a 200 by 100 panel gives 92, 42.
	 */
	protected void onLoad() {
		// TODO Maybe we want to make the loading image visible as a CSS
		// background image for the glass panel
		if (glassPanel.getWidgetCount() == 0) {
			glassPanel.add(new Image("/loading.gif"), glassPanel.getOffsetWidth() / 2 - 8, glassPanel.getOffsetHeight() / 2
					- 8);
		}
	}

	protected void onOptionSelected(String option) {
	}

	protected Focusable getElementToFocus() {
		return buttons[0];
	}

	protected boolean ignoreKeyEvents() {
		return false;
	}

	protected String getSelectedOption(PushButton button) {
		// The first matching label wins; unmatched text is returned as is.
		String label = button.getText();
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				if (label.equals(labels[i])) {
					return options[i];
				}
			}
			return label;
		} else {
			return label;
		}
	}

	public static native Element getBody()
	/*-{
	    return $doc.body;
	}-*/;
}
