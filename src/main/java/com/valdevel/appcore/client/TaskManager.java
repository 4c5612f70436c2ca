package com.valdevel.appcore.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {

	// the tasks as a list
	private static List<Task> tasks = new ArrayList<Task>();

	// the label showing the current task's message
	private static HTML currentTaskLabel;

	// set before the indicator is built, which adds it
	private static Image busyImage = new Image(GWT.getModuleBaseURL()
	    + "runningTask.gif");

	/**
	 * Runs during class initialization, so the label and panel exist before any task call;
	 * currentTaskLabel has no initializer and keeps the value set in getTaskIndicator.
	 */
	private static HorizontalPanel taskIndicator = getTaskIndicator();

	/**
	 * Only the reference changes. The indicator panel is built once, so an image set here is shown
	 * and hidden by task calls but is not added to that panel.
	 */
	public static void setBusyImage(final Image busyImage) {
		TaskManager.busyImage = busyImage;
	}

	/**
	 * Starts a new Task with the given message.
	 * 
	 * @param message
	 *          the message shown in the status bar.
	 * @return returns a new Task object which can be used to finish the task via
	 *         taskDone().
	 */
	public static Task taskStarted(final String message) {
		// The id is the current time in milliseconds, so two tasks started in the same millisecond
		// get the same id.
		final String dummyID = String.valueOf(System.currentTimeMillis());
		final Task task = new Task(dummyID, message);
		taskStarted(task);
		return task;
	}

	/**
	 * Starts the given task and updates the task indicator
	 */
	public static void taskStarted(final Task task) {

		tasks.add(task);
		if (busyImage != null) {
			busyImage.setVisible(true);
		}
		taskIndicator.addStyleName("fs-TaskIndicatorBusy");
		// The label always shows the most recently started task.
		currentTaskLabel.setText(task.getMessage());
	}

	/**
	 * If tasks finish out of order, the label falls back to the last started task that is still
	 * open. The busy style and image are cleared only when the list is empty.
	 */
	public static void taskDone(final Task task) {

		// removes the task
		tasks.remove(task);

		// updates the image and label
		if (tasks.size() == 0) {
			// all tasks finished
			taskIndicator.removeStyleName("fs-TaskIndicatorBusy");
			if (busyImage != null) {
				busyImage.setVisible(false);
			}
			currentTaskLabel.setHTML("&nbsp;");
		} else {
			// one task finished
			final Task openTask = tasks.get(tasks.size() - 1);
			currentTaskLabel.setText(openTask.getMessage());
		}
	}

	public static HorizontalPanel getTaskIndicator() {
		if (taskIndicator == null) {
			// creates the widget
			taskIndicator = new HorizontalPanel();
			taskIndicator.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
			taskIndicator.setSize("100%", "100%");
			taskIndicator.setStyleName("fs-TaskIndicator");

			currentTaskLabel = new HTML();
			currentTaskLabel.setStyleName("fs-TaskIndicator-label");
			currentTaskLabel.setWordWrap(false);
			taskIndicator.add(currentTaskLabel);
			taskIndicator.setCellWidth(currentTaskLabel, "100%");

			if (busyImage != null) {
				taskIndicator.add(busyImage);
				busyImage.setStyleName("fs-TaskIndicator-image");
				taskIndicator.setCellWidth(busyImage, "30px");
				busyImage.setVisible(false);
			}
		}
		return taskIndicator;
	}

	/*
	 * * Returns if there is currently a open task.
	 */
	public static boolean isBusy() {
		// True from the first taskStarted until every started task has been passed to taskDone.
		if (tasks.size() > 0) {
			return true;
		}
		return false;
	}
}
