/*
 * Builds a one-row top bar with the application name and any extra links on the left and an
 * account section on the right. The account section always holds help and bug-report links. When
 * email is non-empty it also shows an optional version widget, an email label that opens a privacy
 * dialog and a sign-out link to logoutUrl. Pipe labels separate the items.
 */
package com.valdevel.appcore.client;

import com.valdevel.appcore.shared.AppCoreServiceAsync;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class MenuBar extends Composite {

	public MenuBar(final String email, final String domain, String applicationName, final String helpUrl,
			final String logoutUrl, final String accountKeyConfig, final Widget versionLabel, Anchor bugLink,
			final AppCoreMessages messages, final AppCoreServiceAsync appCoreService, final Anchor... links) {
		HorizontalPanel accountPanel = new HorizontalPanel();
		accountPanel.setWidth("0%");
		accountPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		accountPanel.setSpacing(3);

		// email must not be null; an empty string means no signed-in user and hides the version,
		// email and sign-out items.
		if (email.length() > 0) {
			if (versionLabel != null) {
				accountPanel.add(versionLabel);
				accountPanel.add(new Label("|"));
			}
			final Label emailLabel = new Label(email);
			emailLabel.setStyleName("fs-MeLabel");
			emailLabel.addStyleName("bold");
			// Each click creates and centers a new privacy dialog.
			emailLabel.addClickHandler(e -> {
				PrivacyDialog privacyDialog = new PrivacyDialog(email, logoutUrl, accountKeyConfig, messages,
						appCoreService);
				privacyDialog.center();
			});

			accountPanel.add(emailLabel);
			accountPanel.add(new Label("|"));
		}

		final Anchor help = new Anchor(messages.help(), helpUrl, "_blank");
		accountPanel.add(help);
		accountPanel.add(new Label("|"));
		accountPanel.add(bugLink);

		if (email.length() > 0) {
			accountPanel.add(new Label("|"));
			Anchor logout = new Anchor(messages.signout(), logoutUrl);
			logout.addStyleName("sign-out");
			accountPanel.add(logout);
		}

		HorizontalPanel topPanel = new HorizontalPanel();
		topPanel.setStyleName("fs-MenuBar");
		topPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		topPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		if (applicationName != null) {
			final Label applicationNameLabel = new Label(applicationName);
			applicationNameLabel.addStyleName("bold");
			topPanel.add(applicationNameLabel);
		}

		// Null only when a null array is passed explicitly; with no varargs it is empty.
		if (links != null) {
			for (Anchor link : links) {
				topPanel.add(link);
			}
		}
		// The alignment set before each add applies to the widgets added after it, so the name and
		// links sit left and the account section sits right.
		topPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		topPanel.add(accountPanel);

		initWidget(new SimplePanel(topPanel));
	}
}
