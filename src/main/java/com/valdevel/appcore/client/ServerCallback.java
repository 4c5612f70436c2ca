/*
 * Wraps a GWT async callback so each server call can be tracked as a TaskManager task and can show
 * an activity indicator until it ends. Subclasses override success, failure and retry, while
 * onSuccess and onFailure stay final so the task bookkeeping always runs first.
 */
package com.valdevel.appcore.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class ServerCallback<T> implements AsyncCallback<T> {
    protected static FailureHandler failureHandler = null;
    /**
     * A failure whose message contains this text counts as temporary.
     */
    private static final String ERROR_PAGE_SRC = "Error: Server Error";
    private Task task = null;
    private ActivityIndicator activityIndicator;

    public ServerCallback(String taskName, ActivityIndicator activityIndicator) {
        this(taskName);
        // this(taskName) runs before the indicator is set, so onBusy is called once, here.
        this.activityIndicator = activityIndicator;
        activityIndicator.onBusy();
    }

    public ServerCallback(String taskName) {
        // A null or empty name registers no task, and task stays null in both callbacks.
        if (taskName != null && taskName.length() != 0) {
            task = TaskManager.taskStarted(taskName);
        }
        if (activityIndicator != null) {
            activityIndicator.onBusy();
        }
    }

    public static void setFailureHandler(FailureHandler captchaHandler) {
        failureHandler = captchaHandler;
    }

    @Override
    public final void onSuccess(T result) {
        if (task != null) {
            TaskManager.taskDone(task);
        }
        success(result);
        if (activityIndicator != null) {
            activityIndicator.onIdle();
        }
    }

    @Override
    public final void onFailure(Throwable caught) {
        if (task != null) {
            TaskManager.taskDone(task);
        }
        // Temporary errors call retry instead of failure and reach the handler as a
        // TemporaryException.
        if (isTemporary(caught)) {
            retry();
            caught = new TemporaryException();
        } else {
            failure(caught);
        }
        // failureHandler is shared by all callbacks; the task passed to it may be null.
        if (failureHandler != null && useFailureHandler()) {
            failureHandler.handleException(task, caught);
        }
        if (activityIndicator != null) {
            activityIndicator.onIdle();
        }
    }

    protected boolean useFailureHandler() {
        return true;
    }

    protected void success(T result) {
    }

    protected void failure(Throwable caught) {
    }

    protected void retry() {
    }

    private boolean isTemporary(Throwable caught) {
        if (caught.getMessage() != null && caught.getMessage().contains(ERROR_PAGE_SRC)) {
            return true;
        }
        return false;
    }
}
