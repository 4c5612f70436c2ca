/*
 * Builds a privacy settings form whose checkboxes and log level list are filled from the server
 * when the dialog is created and written back on OK. Rows go into a three-column FlexTable driven
 * by a running row counter. Data requests and account deletion pass through confirmation dialogs
 * before calling the service, and deletion ends by sending the browser to the logout URL. When an
 * account key config is given, an extra row shows the key and a button to generate a new one; the
 * key is kept in accountKey and sent with the other settings on submit.
 */
package com.valdevel.appcore.client;

import com.valdevel.appcore.shared.AppCoreServiceAsync;
import com.valdevel.appcore.shared.PrivacySettings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

import java.util.logging.Level;

public class PrivacyDialog extends OkCancelDialog {

	private CheckBox companyNews, productNews, supportNews;
	private ListBox logLevels;
	private CopyPasteBox apiKeyBox;
	private FlexTable layout;
	private AppCoreServiceAsync service;
	private AppCoreMessages messages;
	/**
	 * Passed as the actor argument of every service call made here.
	 */
	private String actor;
	/**
	 * Last key from loading or generating, null when none; onSubmit sends it as is.
	 */
	private String accountKey;

	public PrivacyDialog(final String actor, final String logoutUrl, final String accountKeyConfig,
			final AppCoreMessages messages, AppCoreServiceAsync service) {
		super(messages.configurePrivacyTitle(), messages.ok(), messages.cancel());
		this.actor = actor;
		this.messages = messages;
		this.service = service;

		// Each block's last call on a row uses row++, so the next block starts on a fresh row; a
		// span of 3 makes a heading cover the checkbox and label columns.
		int row = 0;

		// layout is not assigned in this constructor; it is the FlexTable that getContent creates,
		// so it must already exist here.
		layout.setHTML(row, 0, messages.configureNewsletterTitle());
		layout.getFlexCellFormatter().setStyleName(row, 0, "fs-DialogPrompt");
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		layout.setHTML(row, 0, messages.configureNewsletterPrompt());
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		productNews = new CheckBox();
		supportNews = new CheckBox();
		companyNews = new CheckBox();
		// The 30px first column holds the checkboxes, and each label spans the other two columns.
		layout.getFlexCellFormatter().setWidth(row, 0, "30px");
		layout.setWidget(row, 0, productNews);
		layout.getFlexCellFormatter().setColSpan(row, 1, 2);
		layout.setHTML(row++, 1, messages.productNews());
		layout.setWidget(row, 0, supportNews);
		layout.getFlexCellFormatter().setColSpan(row, 1, 2);
		layout.setHTML(row++, 1, messages.supportNews());
		layout.setWidget(row, 0, companyNews);
		layout.getFlexCellFormatter().setColSpan(row, 1, 2);
		layout.setHTML(row++, 1, messages.companyNews());

		layout.setHTML(row, 0, messages.loggingTitle());
		layout.getFlexCellFormatter().setStyleName(row, 0, "fs-DialogPrompt");
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		layout.setHTML(row, 0, messages.loggingPrompt());
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		logLevels = new ListBox();
		logLevels.setStyleName("fs-DialogInput");
		// Item values are Level names, so a stored level string maps back to an entry in success
		// below, e.g. "WARNING" selects the warnings item.
		logLevels.addItem(messages.loggingNo(), Level.OFF.getName());
		logLevels.addItem(messages.loggingAll(), Level.FINE.getName());
		logLevels.addItem(messages.loggingWanrings(), Level.WARNING.getName());
		logLevels.addItem(messages.loggingErrors(), Level.SEVERE.getName());
		layout.setWidget(row, 0, logLevels);
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		// Fill in form
		service.getPrivacySettings(messages.locale(), actor, new ServerCallback<PrivacySettings>(
				messages.loadSettingsTask()) {
			@Override
			public void success(PrivacySettings privacySettings) {
				productNews.setValue(privacySettings.isProductNews());
				companyNews.setValue(privacySettings.isCompanyNews());
				supportNews.setValue(privacySettings.isSupportNews());
				accountKey = privacySettings.getAccountKey();
				updateAccountKey();
				String logLevel = privacySettings.getLogLevel();
				// A missing level becomes "OFF", the value of the first item; a value matching no
				// item leaves the selection unchanged.
				if (logLevel == null) {
					logLevel = "OFF";
				}
				for (int i = 0; i < logLevels.getItemCount(); i++) {
					if (logLevels.getValue(i).equals(logLevel)) {
						logLevels.setSelectedIndex(i);
						break;
					}
				}
			}
		});

		layout.setHTML(row, 0, messages.requestDataPrompt());
		layout.getFlexCellFormatter().setStyleName(row, 0, "fs-DialogPrompt");
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		layout.setHTML(row, 0, messages.requestDataHelpText());
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		PushButton requestDataButton = new PushButton(messages.requestData());
		requestDataButton.setStyleName("fs-ButtonDefault");
		requestDataButton.addStyleName("fs-RequestDataButton");
		layout.setWidget(row, 0, requestDataButton);
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		requestDataButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// A warning confirmation comes first; only after the server accepts the request is
				// an OK dialog shown.
				ConfirmDialog confirmRequestDataDialog = new ConfirmDialog(messages.requestDataTitle(),
						messages.confirmRequestData(), messages.requestData(), messages.cancel()) {

					@Override
					protected void onConfirmed() {
						service.requestData(messages.locale(), actor,
								new ServerCallback<Void>(messages.requestDataTask()) {

									@Override
									protected void success(Void result) {
										// onOptionSelected is not overridden here, so closing this
										// dialog does nothing more.
										OptionsDialog okDialog = new OptionsDialog(messages.dataRequestedTitle(),
												new String[] { messages.ok() }) {

											@Override
											public Widget getContent() {
												HTML layout = new HTML(messages.dataRequested());
												layout.setStyleName("fs-DialogDefaultContent");
												layout.setWidth("550px");
												return layout;
											}
										};
										okDialog.center();
									}
								});

					}
				};
				confirmRequestDataDialog.addStyleName("fs-WarningDialog");
				confirmRequestDataDialog.setWidth("550px");
				confirmRequestDataDialog.center();
			}
		});

		layout.setHTML(row, 0, messages.deleteAccountPrompt());
		layout.getFlexCellFormatter().setStyleName(row, 0, "fs-DialogPrompt");
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		layout.setHTML(row, 0, messages.deleteAccountHelpText());
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		PushButton deleteAccountButton = new PushButton(messages.deleteAccount());
		deleteAccountButton.setStyleName("fs-ButtonPrimary");
		deleteAccountButton.addStyleName("fs-DeleteAccountButton");
		layout.setWidget(row, 0, deleteAccountButton);
		layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

		deleteAccountButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				ConfirmDialog confirmDeleteAccount = new ConfirmDialog(messages.deleteAccountTitle(),
						messages.confirmDeleteAccount(), messages.deleteAccount(), messages.cancel()) {

					@Override
					protected void onConfirmed() {
						// Deletion needs a second confirmation, styled as an error dialog, before
						// deleteAccount is called.
						ConfirmDialog confirmReallyDeleteAccount = new ConfirmDialog(messages.reallyDeleteAccountTitle(),
								messages.confirmReallyDeleteAccount(), messages.yesReallySure(), messages.cancel()) {

							@Override
							protected void onConfirmed() {
								service.deleteAccount(messages.locale(), actor,
										new ServerCallback<Void>(messages.deleteAccountTask()) {

											@Override
											protected void success(Void result) {
												OptionsDialog okDialog = new OptionsDialog(
														messages.accountDeletedTitle(),
														new String[] { messages.goodBye() }) {

													// A click, Enter or Escape on this one-option dialog
													// all end in onOptionSelected, so the user is always
													// sent to the logout URL.
													@Override
													protected void onOptionSelected(String option) {
														Window.Location.assign(logoutUrl);
													}

													@Override
													public Widget getContent() {
														HTML layout = new HTML(messages.accountDeleted());
														layout.setStyleName("fs-DialogDefaultContent");
														layout.setWidth("550px");
														return layout;
													}
												};
												okDialog.center();
											}
										});

							}
						};
						confirmReallyDeleteAccount.addStyleName("fs-ErrorDialog");
						confirmReallyDeleteAccount.setWidth("550px");
						confirmReallyDeleteAccount.center();

					}
				};
				confirmDeleteAccount.addStyleName("fs-WarningDialog");
				confirmDeleteAccount.setWidth("550px");
				confirmDeleteAccount.center();
			}
		});

		// Stays null without a config, which updateAccountKey checks before touching the box.
		apiKeyBox = null;
		if (accountKeyConfig != null && !accountKeyConfig.isEmpty()) {
			layout.getFlexCellFormatter().setColSpan(row, 0, 3);
			layout.setHTML(row, 0, messages.accountKeyPrompt());
			layout.getFlexCellFormatter().setStyleName(row++, 0, "fs-DialogPrompt");

			layout.setHTML(row, 0, messages.generateAccountKeyPrompt());
			layout.getFlexCellFormatter().setColSpan(row++, 0, 3);

			apiKeyBox = new CopyPasteBox(null);
			apiKeyBox.setWidth("100%");
			apiKeyBox.addStyleName("fsu-APIBox");
			layout.setWidget(row, 0, apiKeyBox);
			// The box spans two columns; the generate button then takes the next cell of the same
			// row.
			layout.getFlexCellFormatter().setColSpan(row, 0, 2);

			PushButton generateKey = new PushButton(messages.generateAccountKey());
			generateKey.setStyleName("fs-ButtonPrimary");
			generateKey.addStyleName("fsu-APIButton");
			generateKey.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// The config string is sent to the server on every click.
					generateAccountKey(accountKeyConfig);
				}
			});
			layout.getFlexCellFormatter().setWidth(row, 1, "30px");
			layout.setWidget(row++, 1, generateKey);

			// Clears the box until the load callback or a generated key supplies a value.
			updateAccountKey();
		}
	}

	private void generateAccountKey(String accountKeyConfig) {
		service.generateAccountKey(messages.locale(), actor, accountKeyConfig,
				new ServerCallback<String>(messages.generateAccountKeyTask()) {

					@Override
					protected void success(String publicKey) {
						// Kept in accountKey so the next onSubmit sends the new key with the other
						// settings.
						accountKey = publicKey;
						updateAccountKey();
					}
				});

	}

	private void updateAccountKey() {
		// The key box only exists when an account key config was given
		if (apiKeyBox == null) {
			return;
		}
		// A null key is shown as empty text.
		if (accountKey != null) {
			apiKeyBox.setText(accountKey);
		} else {
			apiKeyBox.setText("");
		}
	}

	@Override
	public Widget getContent() {
		// Creates the table the constructor fills row by row and returns it as the dialog content.
		layout = new FlexTable();
		layout.setCellPadding(0);
		layout.setCellSpacing(0);
		layout.setStyleName("fs-DialogDefaultContent");
		layout.setWidth("700px");
		return layout;
	}

	@Override
	protected void onSubmit() {
		// Reads the widgets' current values; the callback has no success override, so it only
		// tracks the save task.
		service.setPrivacySettings(messages.locale(), actor, new PrivacySettings(productNews.getValue(),
				companyNews.getValue(), supportNews.getValue(), logLevels.getSelectedValue(), accountKey),
				new ServerCallback<Void>(messages.saveSettingsTask()));
	}
}
