/*
 * Starts the client. On load it installs the failure handler, creates the event bus, messages and
 * resources, and reads startup values from the host page's user dictionary. It then builds the
 * license toolbar and root layout, loads settings and starts the application through overridable
 * hooks. Subclasses supply initFromDictionary, getSettingsPanel, createLayout, initApplication and
 * isLicenseEnabled, whose base versions do nothing or return defaults. License data arrive either
 * from getLicenseState or from collaboration events on the bus, and both paths end in
 * updateLicensePanel. showMessage keeps a list of stacked popups whose vertical slots hidePopup
 * closes up.
 */
package com.valdevel.appcore.client;

import com.valdevel.appcore.client.event.CollaborationEvent;
import com.valdevel.appcore.shared.AppCoreService;
import com.valdevel.appcore.shared.AppCoreServiceAsync;
import com.valdevel.appcore.shared.License;
import com.valdevel.appcore.shared.LicenseState;
import com.valdevel.appcore.shared.event.CloseBuyLicenseDialogEvent;
import com.valdevel.appcore.shared.event.LicenseStateChangedEvent;
import com.valdevel.appcore.shared.event.LicenseStatePropertyChangedEvent;
import com.valdevel.appcore.shared.event.TaskEvent;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Logger;

public class MainModule implements AppModule, ClientConstants, CollaborationEvent.Handler {
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(MainModule.class.getName());

	/**
	 * Milliseconds a note popup stays visible before it hides itself.
	 */
	private static final int POPUP_TIMEOUT = 5000;

	public AppCoreServiceAsync appCoreService = GWT.create(AppCoreService.class);
	/**
	 * Public and static, and overwritten from the user dictionary during onModuleLoaded.
	 */
	public static String accountKeyConfig = "";

	private AppCoreMessages messages;
	private AppCoreResources resources;

	private EventBus eventBus;

	/**
	 * These defaults survive only if a MissingResourceException stops the dictionary reads before
	 * the matching key is reached.
	 */
	protected String helpUrl = "http://www.vendor.example";
	protected String bugsEmail = "mailto:bugs@vendor.example";
	protected String marketUrl = "https://market.vendor.example";
	protected String email = null;
	protected String domain = null;
	protected String title = "";
	protected String captchaToken = "";
	protected String captchaUrl = "";
	protected String application = "";
	protected String newsUrl = "";
	protected String logoutUrl = null;
	protected boolean admin = false;
	protected boolean freeVersionDisabled = false;
	protected boolean isEmbedded = false;
	protected boolean maxAccountsExceeded = false;
	protected boolean tosAccepted = false;
	protected boolean updateAvailable; 
	protected Dictionary startupParameters = null;
	protected LayoutPanel layout = new LayoutPanel();
	protected LayoutPanel loginPanelContainer = new LayoutPanel();
	protected Widget emptyPanel = null;
	protected Image logoImage = null;
	protected HintPopup hintPopup = null;

	protected HorizontalPanel licenseToolbar;
	protected HTML licensePanel = null;

	protected String message = "";
	protected String version = "";
	protected SettingsPanel settingsPanel;
	/**
	 * Top offset in pixels of the first message popup; each further popup sits 30 pixels lower.
	 */
	protected int MESSAGE_OFFSET = 32;
	/**
	 * Popups currently shown, in display order; a popup's index decides its vertical slot.
	 */
	protected List<PopupPanel> popups = new ArrayList<PopupPanel>();

	protected License license;
	/**
	 * Counters by property name. The map stays null until a license state carrying one arrives,
	 * and until then property-change events only redraw the panel.
	 */
	protected Map<String, Integer> state;

	protected ClickHandler buyLicenseHandler = new ClickHandler() {
		@Override
		public void onClick(ClickEvent event) {
			openMarket();
		}
	};

	/**
	 * Appends application lowercased; domain and email are appended as they are, so a null value
	 * becomes the text null.
	 */
	public void openMarket() {
		openPopup(marketUrl + "?" + "skip" + "=true&" + "embed" + "=true&" + "application" + "="
				+ application.toLowerCase() + "&" + "predomain" + "=" + domain + "&" + "account" + "=" + email,
				"Market", 700, 600);
	}

	/**
	 * Keeps the opened window in the global callbackPopup so closePopup can close it when a
	 * CloseBuyLicenseDialogEvent arrives.
	 */
	public static native void openPopup(String url, String title, int w, int h)/*-{
		var left = ($wnd.screen.width/2)-(w/2);
		var top = ($wnd.screen.height/2)-(h/2);
		$wnd.callbackPopup = $wnd.open(url, title, 'toolbar=no, location=no, directories=no, status=no, menubar=no, scrollbars=no, resizable=yes, copyhistory=no, width='+w+', height='+h+', top='+top+', left='+left);
	}-*/;

	/**
	 * Closes the window stored by openPopup, so openPopup must have run first.
	 */
	public static native void closePopup()/*-{
		$wnd.callbackPopup.close();
	}-*/;

	public AppCoreMessages getAppCoreMessages() {
		return messages;
	}

	public AppCoreResources getAppCoreResources() {
		return resources;
	}
	
	public EventBus getEventBus() {
		return eventBus;
	}

	public boolean isFreeVersionDisabled() {
		return freeVersionDisabled;
	}

	/**
	 * The failure handler is installed first so callbacks started below report through it.
	 * Messages are created before the dictionary is read because the catch branch calls
	 * showMessage.
	 */
	public void onModuleLoaded() {
		ServerCallback.setFailureHandler(new MainFailureHandler(this));
		eventBus = new SimpleEventBus();
		messages = createMessages();
		resources = createResources();
		try {
			// Read startup parameters from the host page's "user" dictionary
			final Dictionary dictionary = Dictionary.getDictionary("user");
			// Each get throws MissingResourceException for an absent key, which skips every later
			// key and initFromDictionary. Boolean.valueOf gives true only for the text true in any
			// case.
			message = dictionary.get("message");
			admin = Boolean.valueOf(dictionary.get("admin"));
			email = dictionary.get("email");
			domain = dictionary.get("domain");
			logoutUrl = dictionary.get("logoutUrl");
			title = dictionary.get("title");
			application = dictionary.get("application");
			helpUrl = dictionary.get("helpUrl");
			marketUrl = dictionary.get("marketUrl");
			tosAccepted = Boolean.valueOf(dictionary.get("tos"));
			newsUrl = dictionary.get("newsUrl");
			accountKeyConfig = dictionary.get("accountKeyConfig");
			version = dictionary.get("version");
			updateAvailable = Boolean.valueOf(dictionary.get("updateAvailable"));

			initFromDictionary(dictionary);

		} catch (MissingResourceException e) {
			// String.valueOf turns a null exception message into text before escaping.
			showMessage("error", "Missing shared parameter: " + SafeHtmlUtils.htmlEscape(String.valueOf(e.getMessage())));
		}

		licensePanel = new HTML();
		licenseToolbar = null;
		// With licensing off, licenseToolbar stays null and is passed to createLayout that way,
		// while licensePanel still exists.
		if (isLicenseEnabled()) {
			licenseToolbar = new HorizontalPanel();
			licenseToolbar.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

			final PushButton marketButton = new PushButton();
			marketButton.setHTML("&#xe083;");
			marketButton.setStyleName("fs-ShoppingCart");
			licenseToolbar.add(marketButton);
			licenseToolbar.add(licensePanel);
			licensePanel.setWordWrap(false);
			licenseToolbar.setStyleName("fs-LicensePanel");
			if (licensePanel != null) {
				marketButton.addClickHandler(buyLicenseHandler);
				licensePanel.addClickHandler(buyLicenseHandler);
			}

			// The panel text is filled in only when the server answers.
			updateLicense();
		}
		settingsPanel = getSettingsPanel();

        // Registers this module for collaboration events, which can change license data after
        // load.
        eventBus.addHandler(CollaborationEvent.TYPE, this);

		RootLayoutPanel rootPanel = RootLayoutPanel.get();
		// Clearing first makes this module's layout the only root child.
		rootPanel.clear();
		rootPanel.add(layout);

		createLayout(layout, domain, licenseToolbar);
		// With a settings panel, initApplication waits for the settings call and runs on success
		// and on failure alike; without one it runs at once.
		if (settingsPanel != null) {
			// Retrieve global user settings from server
			appCoreService.getSettings(messages.locale(), email, new ServerCallback<Map<String, String>>(
					messages.loadSettingsTask()) {
				@Override
				protected void failure(Throwable caught) {
					initApplication();
				}

				@Override
				protected void success(Map<String, String> result) {
					settingsPanel.setSettings(result);
					initApplication();
				}
			});
		} else {
			initApplication();
		}
		// Empty unless the dictionary supplied a message.
		if (message.length() > 0) {
			showMessage("message", message);
		}
	}

	protected boolean isLicenseEnabled() {
		return true;
	}

	protected void updateLicense() {
		// Only the success path is overridden here.
		appCoreService.getLicenseState(messages.locale(), email, new ServerCallback<LicenseState>(
				messages.loadSettingsTask()) {
			@Override
			protected void success(LicenseState licenseState) {
				updateLicenseState(licenseState);
			}
		});
	}

	/**
	 * A null license or state map in the update keeps the previous value, so a partial update does
	 * not clear them.
	 */
	protected void updateLicenseState(LicenseState licenseState) {
		if (licenseState.getLicense() != null) {
			license = licenseState.getLicense();
		}
		if (licenseState.getState() != null) {
			state = licenseState.getState();
		}
		updateLicensePanel();
	}

	protected void initFromDictionary(Dictionary dictionary) throws MissingResourceException {
	}

	protected SettingsPanel getSettingsPanel() {
		return null;
	}

	/**
	 * Any style other than note gets a close link and stays until clicked, while note popups hide
	 * themselves after POPUP_TIMEOUT. The text is inserted as HTML, so callers escape plain text
	 * first, as the failure handler does.
	 */
	public void showMessage(final String style, String message) {
		final PopupPanel popup = new PopupPanel(false, false);
		HorizontalPanel hp = new HorizontalPanel();
		hp.add(new HTML(message + "&nbsp;", false));
		hp.setSpacing(4);
		if (!style.equals("note")) {
			Anchor anchor = new Anchor(messages.close());
			anchor.addStyleName("bold");
			anchor.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					hidePopup(popup);
				}
			});
			hp.add(anchor);
		}
		popup.add(hp);
		popup.setStyleName(style);
		popup.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
			public void setPosition(int offsetWidth, int offsetHeight) {
				// Centers horizontally and stacks vertically: with two popups listed, the new one
				// goes at 32 + 2 * 30 = 92. The popup is added to the list only after this
				// callback, so its slot is the list size before insertion.
				popup.setPopupPosition(Window.getClientWidth() / 2 - offsetWidth / 2, MESSAGE_OFFSET
						+ (popups.size() * 30));
				if (style.equals("note")) {
					final Timer timer = new Timer() {
						@Override
						public void run() {
							hidePopup(popup);
						}
					};
					// The countdown starts when the popup is positioned and shown.
					timer.schedule(POPUP_TIMEOUT);
				}
			}
		});
		popups.add(popup);
	}

	/**
	 * Removes the popup and moves each later popup up one slot. After a removal i is decremented
	 * so the element shifted into index i is still visited. Each later popup is then placed at its
	 * new index: hiding the first of three moves the others to 32 and 62. A popup not in the list
	 * is left alone.
	 */
	protected void hidePopup(PopupPanel popup) {
		boolean found = false;
		for (int i = 0; i < popups.size(); i++) {
			PopupPanel popupPanel = popups.get(i);
			if (found)
				popupPanel.setPopupPosition(popupPanel.getPopupLeft(), MESSAGE_OFFSET + (i * 30));
			if (popupPanel == popup) {
				popup.hide();
				popups.remove(i);
				found = true;
				i--;
			}
		}
	}

	/**
	 * Joins the addresses with comma and space into the bcc or the to field of a compose window;
	 * an empty list gives an empty field.
	 */
	public void sendEmail(List<String> emailAddresses, boolean bcc) {
		StringBuffer emailBuffer = new StringBuffer();
		{
			boolean first = true;
			for (String emailAddress : emailAddresses) {
				if (!first)
					emailBuffer.append(", ");
				first = false;
				emailBuffer.append(emailAddress);
			}
		}
		if (bcc)
			Window.open(createMailURL("", domain, "", "", emailBuffer.toString(), "", ""), "mail", null);
		else
			Window.open(createMailURL("", domain, emailBuffer.toString(), "", "", "", ""), "mail", null);
	}

	public String createMailURL(String from, String domain, String to, String cc, String bcc, String subject,
			String body) {
		String mailUrl;
		// The two consumer mail domains use the plain compose form; any other domain is placed in
		// the path. Subject and body are URL-encoded, while the recipient fields are inserted as
		// given.
		if ((domain.equals("gmail.com") || domain.equals("googlemail.com"))) {
			mailUrl = "https://mail.google.com/mail?view=cm&fs=1&tf=1&to=" + to + "&cc=" + cc + "&bcc=" + bcc + "&su="
					+ URL.encode(subject) + "&body=" + URL.encode(body);
		} else {
			mailUrl = "https://mail.google.com/a/" + domain + "/mail?view=cm&fs=1&tf=1&to=" + to + "&cc=" + cc
					+ "&bcc=" + bcc + "&su=" + URL.encode(subject) + "&body=" + URL.encode(body);
		}
		return mailUrl;
	}

	public Anchor createMailLink(String text, String from, String domain, String to, String cc, String bcc,
			String subject, String body) {
		return new Anchor(text, createMailURL(from, domain, to, cc, bcc, subject, body), "mail");
	}

	protected void initApplication() {
	}

	protected void initWidgets() {
	}
	
	@Override
	public void onCollaborationEvent(CollaborationEvent event) {
		final TaskEvent taskEvent = event.getEvent();
		if (taskEvent instanceof LicenseStateChangedEvent) {
			final LicenseState licenseState = ((LicenseStateChangedEvent) taskEvent).getLicenseState();
			updateLicenseState(licenseState);
		} else if (taskEvent instanceof LicenseStatePropertyChangedEvent) {
			final String property = ((LicenseStatePropertyChangedEvent) taskEvent).getProperty();
			final int value = ((LicenseStatePropertyChangedEvent) taskEvent).getValue();
			if (state != null) {
				state.put(property, value);
			}
			updateLicensePanel();
		} else if (taskEvent instanceof CloseBuyLicenseDialogEvent) {
			closePopup();
		}
	}

	protected String getApplicationName() {
		return "";
	}

	protected String createBugreportBody() {
		return messages.bugreportBody(Window.Navigator.getUserAgent());
	}

	protected void createLayout(LayoutPanel layout, String domain2, Widget licensePanel) {
	}

	/**
	 * Reads license, so it must run only after a license has been received. Expires of zero or
	 * less adds no suffix; a positive value in the past reports expiry, and one in the future
	 * reports cancellation at that date.
	 */
	protected void updateLicensePanel() {
		final long expires = license.getExpires();
		StringBuilder licenseBuilder = new StringBuilder();
		licenseBuilder.append(getEditionInfo());
		if(updateAvailable) {
			licenseBuilder.append(" " + messages.updateAvailable());
		}
		if (expires > 0 && expires < System.currentTimeMillis()) {
			licenseBuilder.append(" " + messages.licenseExpired(new Date(expires)));
		} else if (expires > 0) {
			licenseBuilder.append(" " + messages.licenseCancelled(new Date(expires)));
		}

		licensePanel.setHTML(licenseBuilder.toString());
	}

	protected String getEditionInfo() {
		// Default edition text is the license's service value; subclasses may override it.
		return license.getService();
	}

	protected AppCoreMessages createMessages() {
		// GWT.create returns the generated localized implementation; subclasses may override to
		// return their own.
		return GWT.create(AppCoreMessages.class);
	}
	
	protected AppCoreResources createResources() {
		return GWT.create(AppCoreResources.class);
	}
}
