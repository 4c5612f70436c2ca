/*
 * Popup dialog that works through a collection one item at a time. execute() takes the next item
 * and passes it to the subclass's execute(item, data). A BatchCallback, once invoked with the
 * outcome, advances the counter, prepends report lines and calls execute() again. A four-state
 * machine (RUNNING, PAUSED, STOPPED, DONE), switched by the controller button, decides whether the
 * next item is sent. A pause only takes effect when the running item's callback returns, and
 * processing starts inside the constructor.
 */
package com.valdevel.appcore.client;

import com.valdevel.appcore.shared.ForceClientRedirectException;
import com.valdevel.appcore.shared.Report;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A dialog for processing asynchronous batch tasks. Shows the progress and
 * report of the executed tasks. Allows to pause or abort batch processing.
 * 
 */
public abstract class BatchController<I, D> extends PopupPanel {
	/**
	 * The callback executing the batch message. Shows the message. Triggers
	 * execution of the next message.
	 */
	public class BatchCallback implements AsyncCallback<Report> {
		@Override
		public void onFailure(Throwable caught) {
			// A redirect neither advances the counter nor calls execute(), so the batch halts
			// here; confirming navigates to the URL carried by the exception.
			if(caught instanceof ForceClientRedirectException) {
				final ForceClientRedirectException redirect = (ForceClientRedirectException)caught;
				final ConfirmDialog redirectDialog = new ConfirmDialog(messages.forceRedirectTitle(),messages.forceRedirect(redirect.getMessage()), messages.ok(), messages.cancel()) {
					@Override
					protected void onConfirmed() {
						Window.Location.assign(redirect.getUrl());
					}
				};
				redirectDialog.center();
			} else {
				// Error reporting
				current++;
				progressBar.setProgress(current);
				HTML errorMessage = new HTML(SimpleHtmlSanitizer.sanitizeHtml(String.valueOf(caught.getMessage())));
				errorMessage.setStyleName("fs-BatchError");
				// Inserting at index 0 keeps the newest entries at the top of the report.
				reportPanel.insert(errorMessage, 0);

				// Continue
				execute();
			}
		}

		@Override
		public void onSuccess(Report result) {
			current++;
			progressBar.setProgress(current);
			List<Report.Message> messages = result.getMessages();
			// Each report message becomes one line, newest first; only ERROR messages get the
			// error style.
			for (Report.Message report : messages) {
				HTML message = new HTML(SimpleHtmlSanitizer.sanitizeHtml(String.valueOf(report.getText())));
				if (report.getState() == Report.Message.State.ERROR)
					message.setStyleName("fs-BatchError");
				reportPanel.insert(message, 0);
			}
			execute();
		}
	}

	enum State {
		RUNNING, STOPPED, PAUSED, DONE
	}
	private State state = State.RUNNING;

	
	/**
	 * total is fixed from the collection size at construction; current counts finished items,
	 * successful or failed, and drives the progress bar.
	 */
	private int total;
	private int current = 0;
	private FlowPanel reportPanel = new FlowPanel();
	private Image indicator;
	private ProgressBar progressBar;
	private PushButton controller;
	private PushButton abort;
	private Iterator<I> items;
	private D data;
	private boolean closeOnDone;
	private AppCoreMessages messages;
	
	public BatchController(String caption, Collection<I> items, D data,  AppCoreMessages messages) {
		this(caption, items, data, false, messages);
	}

	public BatchController(String caption, Collection<I> items, D data, boolean closeOnDone, AppCoreMessages messages) {
		// Not auto-hiding and modal, so a click outside does not close the dialog.
		super(false, true);
		this.data = data;
		this.closeOnDone = closeOnDone;
		this.messages = messages;
		this.items = items.iterator();
		this.setStyleName("fs-DialogBox");
		indicator = new Image("/loading.gif");
		total = items.size();

		this.setGlassEnabled(true);
		FlowPanel layout = new FlowPanel();
		layout.setWidth("550px");
		Label label = new Label(caption, false);
		label.setStyleName("Caption");
		layout.add(label);
		ScrollPanel s = new ScrollPanel(reportPanel);
		s.setStyleName("fs-DialogContent");
		s.addStyleName("fs-DialogDefaultContent");
		s.setSize("100%", "150px");
		layout.add(s);
		progressBar = new ProgressBar(0.0, total, 0.0);
		progressBar.setWidth("510px");
		layout.add(progressBar);
		
		HorizontalPanel controlls = new HorizontalPanel();
		controlls.setStyleName("fs-DialogButtons");
		controlls.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		controlls.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		controlls.add(indicator);
		controlls.setCellWidth(indicator, "100%");

		controller = new PushButton(messages.pauseBatch());
		controller.setStyleName("fs-ButtonSecondary");
		controller.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				toggleState();
			}
		});

		abort = new PushButton(messages.abortBatch());
		abort.setStyleName("fs-ButtonPrimary");
		abort.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
				onAbort();
			}
		});
		controlls.add(abort);
		// Abort is only visible while the batch is STOPPED.
		abort.setVisible(false);

		controlls.add(controller);
		layout.add(controlls);
		this.setWidget(layout);

		// The first item is sent before any subclass constructor body runs, so execute(I, D) must
		// not rely on fields the subclass sets in its constructor. An empty collection reaches
		// done() right here, and with closeOnDone also hide() and onDone().
		execute();
	}
	
	@Override
	public void show() {
		super.show();
		OptionsDialog.getBody().addClassName("fs-Modal");
	}
	
	@Override
	public void hide() {
		super.hide();
		OptionsDialog.getBody().removeClassName("fs-Modal");
	}

	/**
	 * Overide me to execute items.
	 * 
	 * @param item
	 */
	abstract protected void execute(I item, D data);

	/**
	 * Overide me to handle outcome of the batch process
	 */
	protected void onDone() {};
	
	/**
	 * Overide me to handle abort event.
	 */
	protected void onAbort() {};

	/**
	 * Client code hook: Returns if right now the last chunk of items is
	 * executed.
	 */
	protected boolean isLastChunk() {
		// items.next() runs before execute(item, data), so this is already true while the final
		// item runs: with three items it turns true during the third call.
		return !items.hasNext();
	}

	/**
	 * Called if their is no item left.
	 */
	private void done() {
		indicator.setVisible(false);
		state = State.DONE;
		controller.getUpFace().setText(messages.done());
		// Without closeOnDone the dialog stays open with the button showing the done text;
		// clicking it then closes the dialog through toggleState.
		if (closeOnDone) {
			hide();
			onDone();
		}
	}
	
	/**
	 * Called by the controler button. Toggles between pauses and run.
	 */
	private void toggleState() {
		// Example with three items: a click during item 2 sets PAUSED and disables the button.
		// Item 2's callback calls execute(), which finds an item left and switches to STOPPED,
		// showing resume and abort. Another click returns to RUNNING and sends item 3. Clicks
		// while PAUSED do nothing because the button is disabled.
		if (state == State.STOPPED) {
			// Resume
			indicator.setVisible(true);
			state = State.RUNNING;
			controller.getUpFace().setText(messages.pauseBatch());
			abort.setVisible(false);
			execute();
		} else if (state == State.RUNNING) {
			// Pause
			state = State.PAUSED;
			controller.getUpFace().setText(messages.pausingBatch());
			controller.setEnabled(false);
			
		} else if (state == State.DONE) {
			hide();
			onDone();
		}
	}

	private void execute() {
		if (state == State.PAUSED) {
			// Yes, pausing
			controller.setEnabled(true);
			// If the paused item was the last one there is nothing to resume, so the batch
			// finishes at once.
			if (items.hasNext()) {
				indicator.setVisible(false);
				state = State.STOPPED;
				abort.setVisible(true);
				controller.getUpFace().setText(messages.resumeBatch());
				return;
			}
			done();
			return;
		} 
		if (items.hasNext()) {
			I item = items.next();
			execute(item, data);
		} else {
			controller.setEnabled(true);
			done();
		}
	}
}
