/*
 * Each method returns its annotated default text unless a locale's properties file supplies
 * another. GWT generates the implementation when the interface is passed to GWT.create. Methods
 * with parameters fill the {0} placeholder in their pattern with the argument, formatted by
 * MessageFormat rules.
 */
package com.valdevel.appcore.client;

import com.google.gwt.i18n.client.Messages;

import java.util.Date;

/**
 * The texts of the application core.
 */
public interface AppCoreMessages extends Messages {
	@DefaultMessage("Abort")
	String abortBatch();

	@DefaultMessage("Your account has been deleted.")
	String accountDeleted();

	@DefaultMessage("Account deleted")
	String accountDeletedTitle();

	/**
	 * This key and the three generate-account-key texts below it form one set of wording that
	 * translators edit together.
	 */
	@DefaultMessage("Account key")
	String accountKeyPrompt();

	@DefaultMessage("The application has been updated. Please reload the page.")
	String applicationUpdatedPrompt();

	@DefaultMessage("Application updated")
	String applicationUpdatedTitle();

	@DefaultMessage("Cancel")
	String cancel();

	@DefaultMessage("Close")
	String close();

	@DefaultMessage("News about the company")
	String companyNews();

	@DefaultMessage("Which newsletters do you want to receive?")
	String configureNewsletterPrompt();

	@DefaultMessage("Newsletters")
	String configureNewsletterTitle();

	@DefaultMessage("Privacy settings")
	String configurePrivacyTitle();

	@DefaultMessage("Do you want to delete your account and all its data?")
	String confirmDeleteAccount();

	@DefaultMessage("The account cannot be restored. Are you really sure?")
	String confirmReallyDeleteAccount();

	@DefaultMessage("Do you want a copy of all data stored about you?")
	String confirmRequestData();

	@DefaultMessage("Your data has been requested. You will receive it by email.")
	String dataRequested();

	@DefaultMessage("Data requested")
	String dataRequestedTitle();

	/**
	 * The same wording as deleteAccountPrompt and deleteAccountTitle, but each is its own key, so
	 * a locale may word them differently.
	 */
	@DefaultMessage("Delete account")
	String deleteAccount();

	@DefaultMessage("Deletes your account and all data stored about you.")
	String deleteAccountHelpText();

	@DefaultMessage("Delete account")
	String deleteAccountPrompt();

	/**
	 * The trailing dots are part of the text; the task texts all end this way.
	 */
	@DefaultMessage("Deleting account...")
	String deleteAccountTask();

	@DefaultMessage("Delete account")
	String deleteAccountTitle();

	@DefaultMessage("Done")
	String done();

	@DefaultMessage("The server is busy. Please try again.")
	String exceptionForcesRetry();

	@DefaultMessage("Redirect")
	String forceRedirectTitle();

	@DefaultMessage("Generate")
	String generateAccountKey();

	@DefaultMessage("The account key lets other programs act on your behalf.")
	String generateAccountKeyPrompt();

	@DefaultMessage("Generating account key...")
	String generateAccountKeyTask();

	@DefaultMessage("Loading events...")
	String getAvailableEventsTask();

	@DefaultMessage("Good bye")
	String goodBye();

	@DefaultMessage("Help")
	String help();

	@DefaultMessage("Loading settings...")
	String loadSettingsTask();

	/**
	 * Returns the code of the locale whose texts are in use, so a translation returns its own code
	 * instead of "en".
	 */
	@DefaultMessage("en")
	String locale();

	/**
	 * This text and the three below it are the choices offered by the loggingPrompt question.
	 */
	@DefaultMessage("All")
	String loggingAll();

	@DefaultMessage("Errors")
	String loggingErrors();

	@DefaultMessage("None")
	String loggingNo();

	@DefaultMessage("Which client messages may be logged on the server?")
	String loggingPrompt();

	@DefaultMessage("Logging")
	String loggingTitle();

	@DefaultMessage("Warnings")
	String loggingWanrings();

	@DefaultMessage("OK")
	String ok();

	@DefaultMessage("Pause")
	String pauseBatch();

	@DefaultMessage("Pausing...")
	String pausingBatch();

	@DefaultMessage("News about the product")
	String productNews();

	@DefaultMessage("Really delete account?")
	String reallyDeleteAccountTitle();

	@DefaultMessage("Reload")
	String reload();

	@DefaultMessage("Request data")
	String requestData();

	@DefaultMessage("Sends you a copy of all data stored about you.")
	String requestDataHelpText();

	@DefaultMessage("Request data")
	String requestDataPrompt();

	@DefaultMessage("Requesting data...")
	String requestDataTask();

	@DefaultMessage("Request data")
	String requestDataTitle();

	@DefaultMessage("Resume")
	String resumeBatch();

	@DefaultMessage("Saving settings...")
	String saveSettingsTask();

	@DefaultMessage("Sign out")
	String signout();

	@DefaultMessage("News about support")
	String supportNews();

	@DefaultMessage("Your access has expired. Please sign in again.")
	String tokenInvalid();

	@DefaultMessage("An update is available.")
	String updateAvailable();

	@DefaultMessage("Yes, delete it")
	String yesReallySure();

	/**
	 * The pattern is only the argument, so a locale cannot change the text that comes from the
	 * caller.
	 */
	@DefaultMessage("{0}")
	String forceRedirect(String message);

	/**
	 * Gives back "Browser: " followed by the user-agent string as passed.
	 */
	@DefaultMessage("Browser: {0}")
	String bugreportBody(String userAgent);

	/**
	 * The date,medium format prints the Date in the medium date style of the current locale.
	 */
	@DefaultMessage("Licence expired on {0,date,medium}.")
	String licenseExpired(Date expires);

	/**
	 * This uses the same date format as licenseExpired, with the date as the only argument.
	 */
	@DefaultMessage("Licence cancelled as of {0,date,medium}.")
	String licenseCancelled(Date expires);
}
