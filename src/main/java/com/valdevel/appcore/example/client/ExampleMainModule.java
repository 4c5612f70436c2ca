/*
 * Builds the example application's screen and wires it to the realtime channels of the signed-in
 * user's domain. initFromDictionary takes the realtime key from the host page, and createLayout
 * stacks the menu bar, the toolbar and a presence label. initApplication then subscribes through a
 * CollaborationManager and keeps the collaborators list, whose size the presence label shows. Each
 * toolbar button opens one of the core's dialogs or jobs and reports the outcome through
 * showMessage.
 */
package com.valdevel.appcore.example.client;

import com.valdevel.appcore.client.AppCoreResources;
import com.valdevel.appcore.client.BatchController;
import com.valdevel.appcore.client.MainModule;
import com.valdevel.appcore.client.MenuBar;
import com.valdevel.appcore.client.OptionsDialog;
import com.valdevel.appcore.client.Task;
import com.valdevel.appcore.client.TaskManager;
import com.valdevel.appcore.client.Toolbar;
import com.valdevel.appcore.client.WizardDialog;
import com.valdevel.appcore.client.WizardStep;
import com.valdevel.appcore.client.collaboration.CollaborationListener;
import com.valdevel.appcore.client.collaboration.CollaborationManager;
import com.valdevel.appcore.client.collaboration.Collaborator;
import com.valdevel.appcore.client.event.CollaborationEvent;
import com.valdevel.appcore.shared.Report;
import com.valdevel.appcore.shared.event.LicenseStatePropertyChangedEvent;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PopupPanelTransform;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example's application: a menu bar (the email opens the privacy dialog), a toolbar whose
 * buttons start the core's jobs, the task indicator, and the sessions present on the domain's
 * realtime channel.
 */
public class ExampleMainModule extends MainModule {
	interface Resources extends AppCoreResources {
		@Source("activeStep.png")
		ImageResource activeStep();

		@Source("inactiveStep.png")
		ImageResource inactiveStep();
	}

	/**
	 * Key for the realtime service, read from the host page dictionary; it is still null if
	 * initApplication runs before initFromDictionary.
	 */
	private String realtimeKey;
	private final Label presence = new Label();
	/**
	 * Sessions on the presence channel, replaced, grown and shrunk by the listener in
	 * initApplication; showPresence shows only its size.
	 */
	private final List<Collaborator> collaborators = new ArrayList<Collaborator>();

	@Override
	protected void initFromDictionary(Dictionary dictionary) {
		realtimeKey = dictionary.get("realtimeKey");
	}

	@Override
	protected AppCoreResources createResources() {
		return GWT.create(Resources.class);
	}

	@Override
	protected void createLayout(LayoutPanel layout, String domain, Widget licensePanel) {
		MenuBar menuBar = new MenuBar(email, domain, title, helpUrl, logoutUrl, accountKeyConfig, new Label(version),
				createMailLink("Report a bug", email, domain, "bugs@" + domain, "", "", "Bug", createBugreportBody()),
				getAppCoreMessages(), appCoreService);
		Toolbar toolbar = new Toolbar();
		toolbar.addButton("Message", "A message that stays until closed", "100px",
				e -> showMessage("message", "Hello " + SafeHtmlUtils.htmlEscape(email)));
		toolbar.addButton("Note", "A note that hides after five seconds", "100px",
				e -> showMessage("note", "This note hides after five seconds."));
		toolbar.addButton("Options", "A dialog with three options", "100px", e -> showOptions());
		toolbar.addButton("Batch", "Runs eight items one after the other", "100px", e -> runBatch());
		toolbar.addButton("Wizard", "A wizard of three steps", "100px", e -> showWizard());
		toolbar.addButton("Popup", "A popup shown through CSS transitions", "100px", e -> showTransformPopup());
		toolbar.addSpace();
		if (licensePanel != null) {
			toolbar.add(licensePanel);
		}
		toolbar.add(TaskManager.getTaskIndicator(), "250px");
		presence.setStyleName("fs-Presence");

		// The rows are laid out in pixels: menu bar 0 to 32, toolbar 32 to 72, presence label from
		// 80 to the bottom edge, leaving an 8 pixel gap.
		layout.add(menuBar);
		layout.setWidgetTopHeight(menuBar, 0, Style.Unit.PX, 32, Style.Unit.PX);
		layout.add(toolbar);
		layout.setWidgetTopHeight(toolbar, 32, Style.Unit.PX, 40, Style.Unit.PX);
		layout.add(presence);
		layout.setWidgetTopBottom(presence, 80, Style.Unit.PX, 0, Style.Unit.PX);
	}

	@Override
	protected void initApplication() {
		// Only licence counter changes are shown; the value is an int, so only the domain and the
		// property name pass through htmlEscape. On the server, deleteAccount publishes such an
		// event with the remaining account count.
		getEventBus().addHandler(CollaborationEvent.TYPE, event -> {
			if (event.getEvent() instanceof LicenseStatePropertyChangedEvent) {
				LicenseStatePropertyChangedEvent changed = (LicenseStatePropertyChangedEvent) event.getEvent();
				showMessage("note", "Licence state of " + SafeHtmlUtils.htmlEscape(domain) + ": "
						+ SafeHtmlUtils.htmlEscape(changed.getProperty()) + " = " + changed.getValue());
			}
		});
		// Each channel name carries the domain after its first hyphen, the part the auth servlet
		// compares with the domain of the signed-in email.
		String presenceChannel = "presence-" + domain;
		CollaborationManager collaboration = new CollaborationManager(realtimeKey, "local", new String[0],
				new String[] { "private-" + domain }, new String[] { presenceChannel }, getAppCoreMessages(),
				getEventBus(), appCoreService);
		collaboration.addCollaborationListener(presenceChannel, new CollaborationListener() {
			@Override
			public void setCollaborators(Collaborator me, List<Collaborator> present) {
				// The full member list replaces any earlier one, so receiving it again does not
				// double the count.
				collaborators.clear();
				collaborators.addAll(present);
				showPresence();
			}

			@Override
			public void addCollaborator(Collaborator collaborator) {
				collaborators.add(collaborator);
				showPresence();
			}

			@Override
			public void removeCollaborator(Collaborator collaborator) {
				// Members are matched by session id, not by identity, and only the first match is
				// removed; the break ends the loop right after remove, since going on with the
				// ArrayList's iterator would throw ConcurrentModificationException.
				for (Collaborator present : collaborators) {
					if (present.sessionId().equals(collaborator.sessionId())) {
						collaborators.remove(present);
						break;
					}
				}
				showPresence();
			}
		});
	}

	private void showPresence() {
		// With three listed sessions, the label ends in ": 3".
		presence.setText("Other sessions on " + domain + ": " + collaborators.size());
	}

	private void showOptions() {
		new OptionsDialog("Options", new String[] { "Later", "NOW", "Cancel" }) {
			@Override
			public Widget getContent() {
				return new HTML("When shall it run?");
			}

			@Override
			protected void onOptionSelected(String option) {
				showMessage("note", "Chosen: " + option);
			}
		}.center();
	}

	private void runBatch() {
		final List<String> items = Arrays.asList("alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta",
				"theta");
		// "delta" is passed as the failing value, which execute receives with each item, so of the
		// eight items only the fourth, delta, fails.
		new BatchController<String, String>("Processing " + items.size() + " items", items, "delta",
				getAppCoreMessages()) {
			@Override
			protected void execute(final String item, final String failing) {
				final BatchCallback callback = new BatchCallback();
				// Each item registers a task and ends 700 ms later on a Timer; taskDone runs
				// before either callback, so the indicator clears whether the item succeeds or
				// fails.
				final Task task = TaskManager.taskStarted("Processing " + item);
				new Timer() {
					@Override
					public void run() {
						TaskManager.taskDone(task);
						if (item.equals(failing)) {
							callback.onFailure(new Exception("Item " + item + " failed"));
						} else {
							callback.onSuccess(new Report().add(Report.Message.State.INFO, "Processed " + item));
						}
					}
				}.schedule(700);
			}

			@Override
			protected void onDone() {
				showMessage("note", "Batch done");
			}

			@Override
			protected void onAbort() {
				showMessage("message", "Batch aborted");
			}
		}.center();
	}

	/**
	 * A wizard page that is just a panel of the given widgets, with step hooks that do nothing.
	 */
	private static class Step extends FlowPanel implements WizardStep {
		Step(Widget... widgets) {
			setStyleName("fs-WizardStep");
			for (Widget widget : widgets) {
				add(widget);
			}
		}

		@Override
		public void init(PushButton previousButton, PushButton nextButton, PushButton cancelButton) {
		}

		@Override
		public void onPrevious() {
		}

		@Override
		public void onNext() {
		}

		@Override
		public void onActive() {
		}
	}

	private void showWizard() {
		final TextBox name = new TextBox();
		final Label summary = new Label();
		WizardStep[] steps = new WizardStep[] { new Step(new Label("This wizard asks for a name.")),
				new Step(new Label("Name:"), name), new Step(summary) {
					@Override
					public void init(PushButton previousButton, PushButton nextButton, PushButton cancelButton) {
						// The summary is built from the name box's text as it is when init runs.
						summary.setText("Create the project \"" + name.getText() + "\"?");
					}
				} };
		// createResources makes a Resources bundle, which this cast expects back.
		Resources resources = (Resources) getAppCoreResources();
		new WizardDialog("New project", steps, "Back", "Next", "Create", "Cancel", resources.activeStep(),
				resources.inactiveStep(), 400, 150) {
			@Override
			protected void onDone() {
				// The name is escaped before going into the message, as the email is for the
				// Message button.
				showMessage("message", "Project created: " + SafeHtmlUtils.htmlEscape(name.getText()));
			}

			@Override
			protected void onCancel() {
				showMessage("note", "Wizard cancelled");
			}
		}.center();
	}

	private void showTransformPopup() {
		PopupPanelTransform popup = new PopupPanelTransform(true, true);
		popup.setGlassEnabled(true);
		popup.setStyleName("fs-TransformPopup");
		popup.setWidget(new HTML("Shown through a CSS transition; a click outside hides it the same way."));
		popup.center();
	}
}
