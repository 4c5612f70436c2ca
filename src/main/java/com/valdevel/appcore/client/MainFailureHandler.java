/*
 * Turns a failed server call into user feedback, choosing the response by exception type in a
 * fixed order. An incompatible-service error opens a reload dialog. A forced redirect opens a
 * confirm dialog that reloads or navigates. Temporary and invalid-token errors show a short
 * localized popup, and any other exception with a message shows that message. All text and popups
 * come from the module passed to the constructor, which supplies the localized messages and the
 * showMessage popup stack.
 */
package com.valdevel.appcore.client;

import com.valdevel.appcore.shared.ForceClientRedirectException;
import com.valdevel.appcore.shared.SharedConstants;
import com.valdevel.appcore.shared.TokenInvalidException;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

public class MainFailureHandler implements FailureHandler, SharedConstants {
	private final MainModule mainModule;

	public MainFailureHandler(MainModule mainModule) {
		this.mainModule = mainModule;
	}

	/**
	 * task may be null and is read only in the last branch. An exception that matches none of the
	 * types and has no message produces no feedback.
	 */
	public void handleException(Task task, final Throwable caught) {
		if (caught instanceof IncompatibleRemoteServiceException) {

			OptionsDialog reloadDialog = new OptionsDialog(
					mainModule.getAppCoreMessages().applicationUpdatedTitle(),
					new String[] { mainModule.getAppCoreMessages().reload() }) {

				@Override
				public Widget getContent() {
					final HTML message = new HTML(mainModule.getAppCoreMessages().applicationUpdatedPrompt());
					message.setStyleName("fs-DialogDefaultContent");
					return message;
				}

				@Override
				protected void onOptionSelected(String id) {
					Window.Location.reload();
				}
			};
			reloadDialog.center();
		} else if (caught instanceof ForceClientRedirectException) {
			final ForceClientRedirectException redirect = (ForceClientRedirectException) caught;
			ConfirmDialog redirectDialog = new ConfirmDialog(redirect.getTitle(), redirect.getMessage(),
					mainModule.getAppCoreMessages().ok(), mainModule.getAppCoreMessages().cancel()) {
				@Override
				protected void onConfirmed() {
					// With no URL the page reloads. With a URL but no target, the current window
					// navigates. Target popup opens a centered 500 by 500 window, and any other
					// target is used as the window name.
					if (redirect.getUrl() == null)
						Window.Location.reload();
					else if (redirect.getTarget() == null)
						Window.Location.assign(redirect.getUrl());
					else if (redirect.getTarget().equals("popup"))
						popupCenter(redirect.getUrl(), redirect.getTitle(), 500, 500);
					else
						Window.open(redirect.getUrl(), redirect.getTarget(), null);
				}
			};
			redirectDialog.center();
		} else if (caught instanceof TemporaryException) {
			mainModule.showMessage("note", mainModule.getAppCoreMessages().exceptionForcesRetry());
		} else if (caught instanceof TokenInvalidException) {
			mainModule.showMessage("error", mainModule.getAppCoreMessages().tokenInvalid());
		} else if (caught.getMessage() != null) {
			// Escaped because showMessage renders its text as HTML.
			String message = SafeHtmlUtils.htmlEscape(caught.getMessage());
			if (task != null) {
				message = message + " (" + task.getMessage() + ")";
			}
			mainModule.showMessage("error", message);
		}
	}

	/**
	 * Centers the window on the screen: with a screen width of 1280 and w of 500, left is 640 -
	 * 250 = 390.
	 */
	public static native void popupCenter(String url, String title, int w, int h)
	/*-{
	  var left = ($wnd.screen.width/2)-(w/2);
	  var top = ($wnd.screen.height/2)-(h/2);
	  $wnd.open(url, title, 'toolbar=no, location=no, directories=no, status=no, menubar=no, scrollbars=no, resizable=no, copyhistory=no, width='+w+', height='+h+', top='+top+', left='+left);
	}-*/;
}
