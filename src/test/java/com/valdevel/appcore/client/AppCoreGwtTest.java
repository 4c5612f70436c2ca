/*
 * Runs as a GWTTestCase under the AppCoreTest module. A Batch subclass of BatchController records
 * each executed item and its callback in a Run, so the test finishes items by hand and clicks the
 * dialog's PushButtons, which it finds by walking the widget tree. The task test drives
 * TaskManager and a ServerCallback with a recording failure handler. The push test puts a fake
 * Pusher on $wnd and builds a CollaborationManager on a SimpleEventBus. It then fetches payloads
 * from the module's core servlet and pushes them through the fake channel.
 */
package com.valdevel.appcore.client;

import com.valdevel.appcore.client.collaboration.CollaborationManager;
import com.valdevel.appcore.client.event.CollaborationEvent;
import com.valdevel.appcore.shared.AppCoreService;
import com.valdevel.appcore.shared.AppCoreServiceAsync;
import com.valdevel.appcore.shared.Report;
import com.valdevel.appcore.shared.event.LicenseStateChangedEvent;
import com.valdevel.appcore.shared.event.LicenseStatePropertyChangedEvent;
import com.valdevel.appcore.shared.event.TaskEvent;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The core's rules that run in the browser's script engine (HtmlUnit, no browser window): the
 * batch dialog's pause, resume and abort, the task state, and events pushed in the server's
 * encoding reaching the event bus.
 */
public class AppCoreGwtTest extends GWTTestCase {
	@Override
	public String getModuleName() {
		return "com.valdevel.appcore.AppCoreTest";
	}

	/**
	 * What the batch ran, kept in its data: execute() runs from BatchController's constructor.
	 */
	static class Run {
		/**
		 * Items appear in the order in which execute was called for them.
		 */
		List<String> executed = new ArrayList<String>();
		/**
		 * Holds one callback per executed item at the same index; the test completes it to end
		 * that item.
		 */
		List<AsyncCallback<Report>> pending = new ArrayList<AsyncCallback<Report>>();
		/**
		 * Receives "done" from onDone or "abort" from onAbort.
		 */
		List<String> outcome = new ArrayList<String>();
	}

	static class Batch extends BatchController<String, Run> {
		private final Run run;

		Batch(List<String> items, Run run) {
			// GWT.create builds the messages because the test runs compiled inside the module.
			super("Batch", items, run, GWT.<AppCoreMessages> create(AppCoreMessages.class));
			this.run = run;
		}

		@Override
		protected void execute(String item, Run run) {
			run.executed.add(item);
			// Nothing is sent: the callback is only stored, so the batch waits until the test
			// calls onSuccess or onFailure on it.
			run.pending.add(new BatchCallback());
		}

		@Override
		protected void onDone() {
			run.outcome.add("done");
		}

		@Override
		protected void onAbort() {
			run.outcome.add("abort");
		}

		/**
		 * The dialog's buttons: abort, then the pause/resume/done button.
		 */
		List<PushButton> buttons() {
			List<PushButton> buttons = new ArrayList<PushButton>();
			collect(getWidget(), buttons);
			return buttons;
		}

		/**
		 * The walk is depth first: a PushButton is taken without looking inside it, and other
		 * containers are searched in their child order, so button order follows the widget tree.
		 */
		private static void collect(Widget widget, List<PushButton> buttons) {
			if (widget instanceof PushButton) {
				buttons.add((PushButton) widget);
			} else if (widget instanceof HasWidgets) {
				for (Widget child : (HasWidgets) widget) {
					collect(child, buttons);
				}
			}
		}

		void click(int button) {
			// An anonymous subclass is needed because ClickEvent's constructor is protected; the
			// event is fired straight at the button.
			buttons().get(button).fireEvent(new ClickEvent() {
			});
		}

		String controller() {
			// The controller's state is read from its up-face text, which is one of Pause,
			// Pausing..., Resume or Done.
			return buttons().get(1).getUpFace().getText();
		}
	}

	/**
	 * These are indexes into buttons(): Abort is found first and the controller second.
	 */
	private static final int ABORT = 0, CONTROLLER = 1;

	private static List<String> items(String... items) {
		List<String> list = new ArrayList<String>();
		for (String item : items) {
			list.add(item);
		}
		return list;
	}

	public void testBatchPausesAfterTheRunningItemResumesAndEnds() {
		Run run = new Run();
		Batch batch = new Batch(items("a", "b", "c"), run);
		batch.show();
		// show() starts only the first item, and Abort stays hidden while the batch runs.
		assertEquals(items("a"), run.executed);
		assertEquals("Pause", batch.controller());
		assertFalse(batch.buttons().get(ABORT).isVisible());

		// A pause asked for while a runs turns the button to Pausing... and disables it until a
		// ends.
		batch.click(CONTROLLER);
		assertEquals("Pausing...", batch.controller());
		assertFalse(batch.buttons().get(CONTROLLER).isEnabled());
		// Ending the item in flight leaves b unstarted, and the enabled button then reads Resume
		// with Abort shown.
		run.pending.get(0).onSuccess(new Report().add(Report.Message.State.INFO, "a done"));
		assertEquals("the item in flight ends, the next waits", items("a"), run.executed);
		assertEquals("Resume", batch.controller());
		assertTrue(batch.buttons().get(CONTROLLER).isEnabled());
		assertTrue(batch.buttons().get(ABORT).isVisible());

		batch.click(CONTROLLER);
		assertEquals(items("a", "b"), run.executed);
		assertEquals("Pause", batch.controller());
		assertFalse(batch.buttons().get(ABORT).isVisible());

		// The failure text is shown HTML-escaped in the dialog, and c starts at once.
		run.pending.get(1).onFailure(new Exception("b <failed>"));
		assertEquals("a failed item counts and the batch goes on", items("a", "b", "c"), run.executed);
		assertTrue(batch.getElement().getInnerHTML().contains("b &lt;failed&gt;"));
		// After the last item the button reads Done, but onDone runs only when that button is
		// clicked.
		run.pending.get(2).onSuccess(new Report());
		assertEquals("Done", batch.controller());
		assertTrue("without closeOnDone the dialog waits for its button", batch.isShowing());
		assertTrue(run.outcome.isEmpty());

		batch.click(CONTROLLER);
		assertFalse(batch.isShowing());
		assertEquals(items("done"), run.outcome);
	}

	public void testBatchAbortsWhenPausedAndPausingTheLastItemEndsIt() {
		Run run = new Run();
		Batch batch = new Batch(items("a", "b"), run);
		batch.show();
		batch.click(CONTROLLER);
		run.pending.get(0).onSuccess(new Report());
		// Abort is clicked while paused after a, so b never runs and only onAbort fires.
		batch.click(ABORT);
		assertFalse(batch.isShowing());
		assertEquals(items("abort"), run.outcome);
		assertEquals(items("a"), run.executed);

		Run last = new Run();
		Batch single = new Batch(items("a"), last);
		// This batch is never shown; pausing while its only item runs still ends in Done because
		// no item is left to wait for.
		single.click(CONTROLLER);
		last.pending.get(0).onSuccess(new Report());
		assertEquals("Done", single.controller());
	}

	public void testTasksFollowTheOpenCallsAndTemporaryFailures() {
		final List<Object> handled = new ArrayList<Object>();
		// The handler records the failed task's message and then the exception, so the test can
		// check what ServerCallback passes on.
		ServerCallback.setFailureHandler(new FailureHandler() {
			@Override
			public void handleException(Task task, Throwable caught) {
				handled.add(task.getMessage());
				handled.add(caught);
			}
		});
		Task first = TaskManager.taskStarted("first");
		Task second = TaskManager.taskStarted("second");
		// Two open tasks give two indicator widgets, and the text shown belongs to the newer task.
		assertEquals(2, TaskManager.getTaskIndicator().getWidgetCount());
		assertEquals("second", TaskManager.getTaskIndicator().getElement().getInnerText().trim());
		// Ending the first task keeps the indicator busy with second; ending both clears the busy
		// flag and the busy style.
		TaskManager.taskDone(first);
		assertTrue(TaskManager.isBusy());
		assertEquals("second", TaskManager.getTaskIndicator().getElement().getInnerText().trim());
		TaskManager.taskDone(second);
		assertFalse(TaskManager.isBusy());
		assertFalse(TaskManager.getTaskIndicator().getStyleName().contains("fs-TaskIndicatorBusy"));

		final List<String> retried = new ArrayList<String>();
		// Building a ServerCallback opens a task with its message, which is why isBusy is true
		// right away.
		ServerCallback<String> call = new ServerCallback<String>("loading") {
			@Override
			protected void retry() {
				retried.add("retry");
			}
		};
		assertTrue(TaskManager.isBusy());
		assertEquals("loading", TaskManager.getTaskIndicator().getElement().getInnerText().trim());
		// A 500 error text is treated as temporary: the task closes, retry runs once, and the
		// handler receives a TemporaryException.
		call.onFailure(new Exception("500 Error: Server Error"));
		assertFalse(TaskManager.isBusy());
		assertEquals(items("retry"), retried);
		assertEquals("loading", handled.get(0));
		assertTrue(handled.get(1) instanceof TemporaryException);
		// The handler is reset to null so that later tests in the module do not call it.
		ServerCallback.setFailureHandler(null);
	}

	/**
	 * Stands for pusher-js: subscriptions keep their "events" listener in $wnd.pushed.
	 */
	private static native void installPusher() /*-{
		$wnd.pushed = {};
		$wnd.Pusher = function(key, options) {
			this.connection = {bind: function(event, listener) {}};
			this.subscribe = function(name) {
				return {name: name, bind: function(event, listener) { $wnd.pushed[name + ' ' + event] = listener; }};
			};
		};
	}-*/;

	/**
	 * This calls the listener stored for the channel's events binding; a channel nobody subscribed
	 * to has no listener.
	 */
	private static native void push(String channel, String data) /*-{
		$wnd.pushed[channel + ' events'](data);
	}-*/;

	public void testPushedEventsReachTheEventBusAndLargeOnesAreFetched() {
		installPusher();
		final List<TaskEvent> received = new ArrayList<TaskEvent>();
		SimpleEventBus bus = new SimpleEventBus();
		bus.addHandler(CollaborationEvent.TYPE, event -> received.add(event.getEvent()));
		// The channel list includes private-example.org, which is the name the test later pushes
		// on.
		new CollaborationManager("key", "local", new String[0], new String[] { "private-example.org" },
				new String[0], GWT.<AppCoreMessages> create(AppCoreMessages.class), bus,
				GWT.<AppCoreServiceAsync> create(AppCoreService.class));
		// From here the test is asynchronous: it passes at finishTest or fails after 20 seconds.
		delayTestFinish(20000);
		// The short payload is pushed exactly as fetched and must fire two events at once:
		// accounts changing to 2, then a license-state change.
		fetch("8", payload -> {
			push("private-example.org", payload);
			assertEquals(2, received.size());
			assertEquals("accounts", ((LicenseStatePropertyChangedEvent) received.get(0)).getProperty());
			assertEquals(2, ((LicenseStatePropertyChangedEvent) received.get(0)).getValue());
			LicenseStateChangedEvent changed = (LicenseStateChangedEvent) received.get(1);
			assertEquals("Unlicensed edition", changed.getLicenseState().getLicense().getService());
			assertEquals(Integer.valueOf(2), changed.getLicenseState().getState().get("accounts"));
			received.clear();
			// The 20000-character payload arrives as under 1000 characters and fires nothing at
			// first; its events appear later with the full 20000-character property, and the timer
			// gives them three seconds to arrive.
			fetch("20000", large -> {
				assertTrue(large.length() < 1000);
				push("private-example.org", large);
				assertTrue("fetched, not fired", received.isEmpty());
				new com.google.gwt.user.client.Timer() {
					@Override
					public void run() {
						assertEquals(2, received.size());
						assertEquals(20000, ((LicenseStatePropertyChangedEvent) received.get(0)).getProperty().length());
						finishTest();
					}
				}.schedule(3000);
			});
		});
	}

	interface Payload {
		void read(String payload);
	}

	/**
	 * Sends a GET for core?length= at the module base URL and hands the response text to the
	 * reader; a transport error or a request error fails the test.
	 */
	private void fetch(String length, final Payload payload) {
		try {
			new RequestBuilder(RequestBuilder.GET, GWT.getModuleBaseURL() + "core?length=" + length).sendRequest(null,
					new RequestCallback() {
						@Override
						public void onResponseReceived(Request request, Response response) {
							payload.read(response.getText());
						}

						@Override
						public void onError(Request request, Throwable exception) {
							fail(exception.toString());
						}
					});
		} catch (RequestException e) {
			fail(e.toString());
		}
	}
}
