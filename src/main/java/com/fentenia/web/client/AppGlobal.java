/*
 * Keeps the web client's shared state and helpers in static fields and methods: the signed-in
 * user, customer, edition, preferences and session timer, along with date formatting, URL
 * building, permission checks and message dialogs. Many getters fill their field on first call,
 * some by copying selected fields from ClientState, so after a setter runs the cached value wins
 * over ClientState. setCurrentUser and refreshSessionTimer restart the one shared session timer
 * from the current user's timeout. Time zone lookups share one list built once from GWT's time
 * zone constants, and formatDate reaches it through getUserTimeZone.
 */
package com.fentenia.web.client;

import com.common.client.data.AppEdition;
import com.common.client.data.ClientException;
import com.common.client.data.HostedEdition;
import com.common.client.data.TimeZoneData;
import com.common.client.ui.AppCallback;
import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.i18n.client.TimeZoneInfo;
import com.google.gwt.i18n.client.constants.TimeZoneConstants;
import com.google.gwt.user.client.Timer;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.data.Customer;
import com.fentenia.data.MailConfig;
import com.fentenia.data.MailConfig.Mail;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.PrefPersonal;
import com.fentenia.data.PrefTechnician;
import com.fentenia.data.PrefTechnician.PrefPermission;
import com.fentenia.data.User;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.lang.AppConstants;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Used only through static members; the private constructor keeps it from being created.
 */
public class AppGlobal {

	/**
	 * Filled by getAppConstants on first call; getCachedAppConstants reads it without creating it.
	 */
	private static AppConstants _constants;
	/**
	 * May hold a PrefTechnician, which getTechPermission checks for to find a technician's
	 * permissions.
	 */
	private static PrefPersonal _prefPersonal;
	private static PrefGlobal _prefGlobal;
	/**
	 * Query-string parameter names read through getParameter; getServerHome copies at most one of
	 * the cid, c or d values into the home URL.
	 */
	public static final String PM_ACTION = "act";
	public static final String PM_CUSTOMER_ID = "cid";
	public static final String PM_CURL = "c";
	public static final String PM_DOMAIN = "d";
	public static final String PM_TICKET_ID = "tid";
	public static final String PM_CUSTOMER = "customer";
	public static final String STARS_8 = "********";
	private static AppEdition _edition;
	private static User _user;
	private static Customer _customer;
	/**
	 * Created once by scheduleSessionTimer and reused; each reschedule cancels it first.
	 */
	private static Timer _timer;
	/**
	 * Null until getGuideMails builds it; keyed by mail config name in the order each name is
	 * first seen.
	 */
	private static Map<String, MailConfig> _mails;

	public enum DateFormat {
		YMD_HMS, YMD_HM, YMD_H, YMD, YM, Y
	}

	/**
	 * Its methods return the JSON text that makeTimeZoneData parses into TimeZoneData entries.
	 */
	private static TimeZoneConstants timeZoneConstants = (TimeZoneConstants) GWT.create(TimeZoneConstants.class);
	/**
	 * Built once by getTimeZoneData; insertion order matters because getTimeZoneDisplayName picks
	 * the first entry whose offset matches.
	 */
	private static LinkedHashMap<TimeZoneData, String> id2Timezones;

	private AppGlobal() {
		// not instantiated
	}

	/**
	 * Creates the GWT-generated constants on the first call and returns the same instance after
	 * that.
	 */
	public static AppConstants getAppConstants() {
		if (_constants == null) {
			_constants = (AppConstants) GWT.create(AppConstants.class);
		}
		return _constants;
	}

	public static String getBaseURL() {
		return GWT.getHostPageBaseURL();
	}

	public static String getHost() {
		return Window.Location.getHost();
	}

	public static String getPort() {
		return Window.Location.getPort();
	}

	public static String formatDate(Date date, DateFormat format) {
		return formatDate(date, format, true);
	}

	public static String formatDate(Date date, String format) {
		return formatDate(date, format, true);
	}

	/**
	 * Turns the enum into its pattern through getDatePattern and formats with it.
	 */
	public static String formatDate(Date date, DateFormat format, boolean useUserZone) {

		return formatDate(date, getDatePattern(format), useUserZone);
	}

	/**
	 * With useUserZone, the date is shown in the user's zone or the customer's zone, whichever
	 * getUserTimeZone resolves; when neither resolves, or useUserZone is false, the format uses
	 * the browser's local zone.
	 */
	public static String formatDate(Date date, String pattern, boolean useUserZone) {
		DateTimeFormat dtf = DateTimeFormat.getFormat(pattern);
		if (useUserZone) {
			// Expects a current user to be set, because getUserTimeZone reads the user's fields.
			TimeZone timeZone = getUserTimeZone(null);
			if (timeZone != null) {
				return dtf.format(date, timeZone);
			} else {
				return dtf.format(date);
			}
		} else {
			return dtf.format(date);
		}
	}

	/**
	 * A null user is replaced by the current user. When that user has time zone data, the zone is
	 * looked up by the user's timezone ID in the built-in list; otherwise the customer's zone ID
	 * is used. The result is null when no entry matches, and callers then fall back to the
	 * browser's zone.
	 */
	public static TimeZone getUserTimeZone(User user) {
		if (user == null) {
			user = getCurrentUser();
		}
		TimeZone timeZone = null;
		if (user.getTimeZoneData() != null) {
			TimeZoneData userTZD = getUserTimeZoneData(user.getTimezoneID());
			if (userTZD != null) {
				// The TimeZone is built from the JSON stored on the list entry, not from the user
				// object.
				timeZone = TimeZone.createTimeZone(parseTimeZoneInfo(userTZD.getJson()));
			}
		} else if (getCustomer() != null && getCustomer().getTimeZoneData() != null) {
			// fall back to the customer's time zone
			TimeZoneData cTZD = getUserTimeZoneData(getCustomer().getTimeZoneData().getId());
			if (cTZD != null) {
				timeZone = TimeZone.createTimeZone(parseTimeZoneInfo(cTZD.getJson()));
			}
		}
		return timeZone;
	}

	/**
	 * Same patterns as formatDate, but the formatter carries no zone, so callers choose one when
	 * they format.
	 */
	public static DateTimeFormat getDateTimeFormat(DateFormat format) {
		return DateTimeFormat.getFormat(getDatePattern(format));
	}

	/**
	 * Each enum constant has its own case; the default branch, which falls back to the full
	 * timestamp, is reached only by a constant that is not listed.
	 */
	private static String getDatePattern(DateFormat format) {
		String pattern = null;
		switch (format) {
		case YMD_HMS:
			pattern = "yyyy-MM-dd HH:mm:ss";
			break;
		case YMD_HM:
			pattern = "yyyy-MM-dd HH:mm";
			break;
		case YMD_H:
			pattern = "yyyy-MM-dd HH";
			break;
		case YMD:
			pattern = "yyyy-MM-dd";
			break;
		case YM:
			pattern = "yyyy-MM";
			break;
		case Y:
			pattern = "yyyy";
			break;
		default:
			pattern = "yyyy-MM-dd HH:mm:ss";
			break;
		}
		return pattern;
	}

	/**
	 * Get server url.
	 */
	public static String getServerURL() {
		// Cuts off the query, then the fragment. For example, "base?cid=5#tab" becomes "base"
		// after the first cut. A fragment placed before the query also goes: "base#tab?x" becomes
		// "base#tab" and then "base".
		String serverURL = Window.Location.getHref();
		int index = serverURL.indexOf("?");
		if (index > 0) {
			serverURL = serverURL.substring(0, index);
		}
		index = serverURL.indexOf("#");
		if (index > 0) {
			serverURL = serverURL.substring(0, index);
		}
		return serverURL;
	}

	/**
	 * Get server home url.
	 */
	public static String getServerHome() {
		// Appends only one customer selector, checked in this order: cid if it is not blank, then
		// c, then d. c and d are checked only for null, so they are added even when empty. For
		// example, cid=" " with c=abc gives "?c=abc".
		String serverHome = getServerURL();
		String cid = getParameter(AppGlobal.PM_CUSTOMER_ID);
		String curl = getParameter(AppGlobal.PM_CURL);
		String domain = getParameter(AppGlobal.PM_DOMAIN);
		if (cid != null && cid.trim().length() > 0) {
			serverHome += "?" + AppGlobal.PM_CUSTOMER_ID + "=" + cid;
		} else if (curl != null) {
			serverHome += "?" + AppGlobal.PM_CURL + "=" + curl;
		} else if (domain != null) {
			serverHome += "?" + AppGlobal.PM_DOMAIN + "=" + domain;
		}
		return serverHome;
	}

	public static void setCustomer(Customer customer) {
		// Once set, getCustomer returns this object and stops consulting ClientState.
		_customer = customer;
	}

	public static Customer getCustomer() {
		// Only when nothing is cached does this copy the listed fields from ClientState's
		// customer. Fields not copied keep the values a new Customer starts with. Returns null
		// when neither source has a customer.
		if (_customer == null && ClientState.getInstance().getCurrentCustomer() != null) {
			_customer = new Customer();
			_customer.setId(ClientState.getInstance().getCurrentCustomer().getId());
			_customer.setTimeZoneData(ClientState.getInstance().getCurrentCustomer().getTimeZoneData());
			_customer.setTitle(ClientState.getInstance().getCurrentCustomer().getTitle());
			_customer.setCreateTime(ClientState.getInstance().getCurrentCustomer().getCreateTime());
			_customer.setDataSource(ClientState.getInstance().getCurrentCustomer().getDataSource());
			_customer.setDomains(ClientState.getInstance().getCurrentCustomer().getDomains());
			_customer.setLogo(ClientState.getInstance().getCurrentCustomer().getLogo());
			_customer.setUrlTail(ClientState.getInstance().getCurrentCustomer().getUrlTail());
			_customer.setStatus(ClientState.getInstance().getCurrentCustomer().getStatus());
			_customer.setName(ClientState.getInstance().getCurrentCustomer().getName());
		}
		return _customer;
	}

	/**
	 * Stores the user both here and in ClientState, then restarts the session countdown from this
	 * user's timeout.
	 */
	public static void setCurrentUser(User user) {
		_user = user;
		ClientState.getInstance().setUser(user);
		scheduleSessionTimer();
	}

	/**
	 * The first call creates the timer; every later call cancels the pending run before scheduling
	 * again. GWT's Timer.schedule takes milliseconds. With a null user, or a timeout of zero or
	 * less, the timer stays unscheduled, which also stops any countdown already running.
	 */
	private static void scheduleSessionTimer() {
		if (_timer == null) {
			_timer = new SessionTimer();
			if (_user != null) {
				if (_user.getSessionTimeout() > 0) {
					_timer.schedule(_user.getSessionTimeout());
				}
			}
		} else {
			_timer.cancel();
			if (_user != null) {
				if (_user.getSessionTimeout() > 0) {
					_timer.schedule(_user.getSessionTimeout());
				}
			}
		}
	}

	/**
	 * Like getCustomer, this copies only name, password, customer ID and role from ClientState on
	 * the first call; other fields, such as id and session timeout, keep the values a new User
	 * starts with.
	 */
	public static User getCurrentUser() {
		if (ClientState.getInstance().getUser() != null && _user == null) {
			_user = new User();
			_user.setName(ClientState.getInstance().getUser().getName());
			_user.setPassword(ClientState.getInstance().getUser().getPassword());
			_user.setCustomerID(ClientState.getInstance().getUser().getCustomerID());
			_user.setRole(ClientState.getInstance().getUser().getRole());
		}
		return _user;
	}

	/**
	 * These checks treat role 0 as root, 1 as admin and 2 as technician; each one needs a current
	 * user.
	 */
	public static boolean isRoot() {
		return getCurrentUser().getRole() == 0;
	}

	public static boolean isAdmin() {
		return getCurrentUser().getRole() == 1;
	}

	public static boolean isTechnician() {
		return getCurrentUser().getRole() == 2;
	}

	/**
	 * Also merges the edition's properties into ClientState, so ClientState.getProperty sees them.
	 */
	public static void setEdition(AppEdition edition) {
		_edition = edition;
		ClientState.getInstance().appendProperties(edition.getProperties());
	}

	/**
	 * The fallback edition takes only its MSP or standard flag from ClientState; its properties
	 * are whatever a new AppEdition holds.
	 */
	public static AppEdition getEdition() {
		if (_edition == null) {
			_edition = new AppEdition();
			_edition.setEdition(ClientState.getInstance().isMSPEdition() ? AppEdition.Edition.MSP : AppEdition.Edition.STANDARD);
		}
		return _edition;
	}

	/**
	 * Parsed once from the edition's properties, and later calls return the cached map. Keys are
	 * smtp, pop or imap, followed by any one character and then digits, since the dot in each
	 * pattern is unescaped. A value must have four ';'-separated "label:value" parts. For example,
	 * "name:Main;server:mail;port:465;secure:true" gives config "Main" an SMTP server "mail" on
	 * port 465 with secure set. Values with any other number of parts are skipped.
	 */
	public static Map<String, MailConfig> getGuideMails() {
		String[] pair;
		MailConfig.Mail mail;
		if (_mails == null) {
			_mails = new LinkedHashMap<String, MailConfig>();
			for (Entry<String, String> e : getEdition().getProperties().entrySet()) {
				if (e.getKey().matches("^smtp.\\d+$")) {
					pair = e.getValue().split(";");
					if (pair.length == 4) {
						String name = pair[0].split(":")[1];
						// parseMailConfig has to run before the get, because it adds the
						// MailConfig for a name seen for the first time; otherwise get would
						// return null.
						mail = parseMailConfig(pair);
						_mails.get(name).setSmtp(mail);
					}
				} else if (e.getKey().matches("^pop.\\d+$")) {
					pair = e.getValue().split(";");
					if (pair.length == 4) {
						String name = pair[0].split(":")[1];
						mail = parseMailConfig(pair);
						_mails.get(name).setPop(mail);
					}
				} else if (e.getKey().matches("^imap.\\d+$")) {
					pair = e.getValue().split(";");
					if (pair.length == 4) {
						String name = pair[0].split(":")[1];
						mail = parseMailConfig(pair);
						_mails.get(name).setImap(mail);
					}
				}
			}
		}
		return _mails;
	}

	/**
	 * As a side effect, registers an empty MailConfig under the name if none exists yet. Only the
	 * text between the first and second ':' of each part is kept. A non-numeric port throws
	 * NumberFormatException out of getGuideMails, leaving _mails non-null and partly filled, and
	 * later calls then return that partial map.
	 */
	private static Mail parseMailConfig(String[] pair) {
		String name = pair[0].split(":")[1];
		MailConfig mc = _mails.get(name);
		if (mc == null) {
			mc = new MailConfig();
			mc.setName(name);
			_mails.put(name, mc);
		}
		Mail mail = new Mail();
		mail.setName(name);
		mail.setServer(pair[1].split(":")[1]);
		mail.setPort(Integer.parseInt(pair[2].split(":")[1]));
		// Only the exact lowercase text "true" marks the server as secure.
		mail.setSecure("true".equals(pair[3].split(":")[1]));
		return mail;
	}

	public static boolean isLicensed() {
		// Boolean.valueOf gives true only for "true" in any letter case; a missing property gives
		// false.
		return Boolean.valueOf(getEdition().getProperties().get("licensed"));
	}

	public static boolean isWorkingWithDesktop() {
		// Appending "" turns a missing ClientState property into "null", which parses as false; a
		// true value from either source is enough.
		return Boolean.valueOf(ClientState.getInstance().getProperty("binding") + "")
				|| Boolean.valueOf(getEdition().getProperties().get("binding"));
	}

	public static void setPrefPersonal(PrefPersonal pref) {
		_prefPersonal = pref;
	}

	public static PrefPersonal getPrefPersonal() {
		// Never returns null; a default PrefPersonal stands in until setPrefPersonal is called.
		if (_prefPersonal == null) {
			_prefPersonal = new PrefPersonal();
		}
		return _prefPersonal;
	}

	/**
	 * Technician preferences carry their own permissions. A technician working with the desktop
	 * gets a PrefPermission with default values. Anyone else gets null, which leaves the can*
	 * checks to the root and admin roles.
	 */
	public static PrefPermission getTechPermission() {
		if (_prefPersonal != null && _prefPersonal instanceof PrefTechnician) {
			return ((PrefTechnician) _prefPersonal).getPrefPermission();
		} else if (isWorkingWithDesktop() && getCurrentUser().getRole() == 2) {
			return new PrefPermission();
		}
		return null;
	}

	public static boolean canEditTicket() {
		PrefPermission permission = getTechPermission();
		// Root and admin are always allowed; anyone else needs a permission whose edit part exists
		// and grants ticket editing.
		return isRoot() || isAdmin() || (permission != null && permission.getPermissionEdit() != null && permission.getPermissionEdit().canEditTicket());
	}

	public static boolean canDeleteTicket() {
		PrefPermission permission = getTechPermission();
		return isRoot() || isAdmin() || (permission != null && permission.getPermissionDelete() != null && permission.getPermissionDelete().canDeleteTicket());
	}

	public static boolean canAddProblem() {
		PrefPermission permission = getTechPermission();
		// For a non-root, non-admin user, permission to add either a request or a problem is
		// enough.
		return isRoot() || isAdmin() || (permission != null && (permission.getPermissionAdd().canAddRequest() || permission.getPermissionAdd().canAddProblem()));
	}

	public static void setPrefCustomer(PrefGlobal pref) {
		_prefGlobal = pref;
	}

	public static PrefGlobal getPrefCustomer() {
		// Never returns null; a default PrefGlobal stands in until setPrefCustomer is called.
		if (_prefGlobal == null) {
			_prefGlobal = new PrefGlobal();
		}
		return _prefGlobal;
	}

	/**
	 * Only the hosted edition is limited; every other edition returns true. Storage is free while
	 * used < plan maximum + purchased. For example, 1500 used against 1024 + 512 gives true. This
	 * reads _customer directly rather than through getCustomer, so a customer must already be
	 * cached.
	 */
	public static boolean storageAvailable() {
		if (ClientState.getInstance().isHostedEdition()) {
			long used = _customer.getUsedStorage();
			int purchased = _customer.getAdditionalStorage();
			// The cast to long makes the addition happen in long arithmetic.
			return used < (long) HostedEdition.getEdition(_customer.getEdition()).getMaxStorageInMega() + purchased;
		} else {
			return true;
		}
	}

	public static void handleRunAsyncException(Throwable ex) {
		alert("Run Async Exception:" + ex);
	}

	public static void handleRequestException(Throwable ex) {
		handleRequestException(ex, null);
	}

	public static AsyncCallback getAsyncCallback(AsyncCallback callback) {
		return new CallbackWrapper(callback);
	}

	/**
	 * The order of checks matters. A ClientException shows its message in a browser alert. A null
	 * message shows the generic text, then the log as a second alert; this test has to come before
	 * contains, which would fail on null. A message containing SESSION_EXPIRED opens the timeout
	 * flow and shows no box. The exact text "ticket_closed" shows the localized text, and any
	 * other message is shown as it is.
	 */
	public static void handleRequestException(Throwable ex, String log) {
		if (ex instanceof ClientException) {
			alert(ex.getMessage());
		} else if (ex.getMessage() == null) {
			alert(getAppConstants().unknownErrorOccurred());
			if (log != null) {
				alert(log);
			}
		} else if (ex.getMessage().contains("SESSION_EXPIRED")) {
			AppCallback.showSessionTimeout();
		} else if ("ticket_closed".equals(ex.getMessage())) {
			MessageBox.alert(getAppConstants().error(), getAppConstants().ticketClosed(), new MessageBoxCallback(log));
		} else {
			MessageBox.alert(getAppConstants().error(), ex.getMessage(), new MessageBoxCallback(log));
		}
	}

	public static void reload() {
		Window.Location.reload();
	}

	public static void alert(String msg) {
		Window.alert(msg);
	}

	/**
	 * Shows title and the failure's message.
	 */
	public static void showError(String title, Throwable caught) {
		// A null failure shows an empty message.
		MessageBox.alert(title, caught == null ? "" : caught.getMessage(), null);
	}

	public static String escapeHtml(String text) {
		// Null becomes an empty string, so callers can concatenate the result directly.
		return text == null ? "" : SafeHtmlUtils.htmlEscape(text);
	}

	/**
	 * The prefix, highlighted, in front of the (already escaped) text; the text alone when there
	 * is no prefix.
	 */
	public static String createHighlightString(String text, String prefix) {
		// Only the prefix is escaped here, so text must already be escaped. For example, prefix
		// "a<b" with text "c" gives a highlight span holding "a&lt;b", followed by "c".
		if (prefix == null || prefix.length() == 0) {
			return text;
		}
		return "<span class=\"highlight\">" + escapeHtml(prefix) + "</span>" + text;
	}

	public static void info(String msg) {
		MessageBox.info("Info", msg, null);
	}

	/**
	 * The info box; listener hears its button.
	 */
	public static void info(String msg, Listener<MessageBoxEvent> listener) {
		MessageBox.info("Info", msg, listener);
	}

	public static boolean confirm(String msg) {
		return Window.confirm(msg);
	}

	public static void assign(String url) {
		Window.Location.assign(url);
	}

	public static String getParameter(String key) {
		return Window.Location.getParameter(key);
	}

	/**
	 * The customer's alias list replaces the built-in labels only when it has exactly four
	 * comma-separated entries. For example, "Low,Mid,Hi,Now" with priority 2 gives "Hi". A
	 * priority outside 0 to 3 gives "". This needs getCustomer to return a customer.
	 */
	public static String getPriorityLabel(short priority) {
		String label = "";
		String as = getCustomer().getPriorityAlias();
		String[] alias = null;
		if (as != null) {
			alias = as.split(",");
			if (alias.length != 4) {
				alias = null;
			}
		}
		switch (priority) {
		case 0:
			label = (alias == null ? getAppConstants().priorityLow() : alias[0]);
			break;
		case 1:
			label = (alias == null ? getAppConstants().priorityNormal() : alias[1]);
			break;
		case 2:
			label = (alias == null ? getAppConstants().priorityHigh() : alias[2]);
			break;
		case 3:
			label = (alias == null ? getAppConstants().priorityUrgent() : alias[3]);
			break;
		}
		return label;
	}

	/**
	 * Shows the dialog right away and returns it. With showHideButton, only the cancel button
	 * remains, labelled Hide, and the dialog is taller; otherwise it has no buttons. It cannot be
	 * closed from its header, so with no buttons the caller has to hide it.
	 */
	public static ConfirmDialog createWaitingDialog(String title, String message, boolean showHideButton) {
		LayoutContainer lc = new LayoutContainer();
		lc.setStyleAttribute("text-align", "center");
		lc.add(new Image("./img/hd/sandglass.gif"));
		// The message is inserted into the HTML as given.
		lc.add(new Html("<div style=\"font-size:12px;font-weight:bold;color:gray;padding:5px\">" + message + "</div>"));
		lc.setLayoutOnChange(true);
		ConfirmDialog cd = new WaitingDialog(lc, true);
		if (showHideButton) {
			cd.hideOkButton();
			cd.getCancelButton().setText("Hide");
			cd.setSize(245, 130);
		} else {
			cd.setButtons("");
			cd.setSize(245, 70);
		}
		cd.setHeading(title);
		cd.setLayout(new FitLayout());
		cd.setAutoSize(false);
		cd.setClosable(false);
		cd.show();
		return cd;
	}

	/**
	 * Each call starts a separate timer that repeats every 5000 ms; no reference is kept here, so
	 * this class cannot cancel it.
	 */
	public static void handleSendReplyEmail() {
		ReplyEmailTimer timer = new ReplyEmailTimer();
		timer.scheduleRepeating(5000); // 5sec
	}

	/**
	 * JSNI call to a hex_md5 function defined on the host page's window; that script must already
	 * be loaded.
	 */
	public static native String md5(String data) /*-{
		return $wnd.hex_md5(data);
	}-*/;

	/**
	 * Removes everything from a '<' to the next '>' when at least one character lies between them.
	 * For example, "<b>Hi</b>" gives "Hi", and "a < b > c" gives "a  c".
	 */
	public static String stripTags(String data) {
		if (data == null) {
			return "";
		}
		return data.replaceAll("<\\/?[^>]+>", "");
	}

	/*
	 * Timer helper methods
	 */
	static Timer getSessionTimer() {
		// Package-level access to the shared session timer, which is null until setCurrentUser or
		// refreshSessionTimer first runs.
		return _timer;
	}

	static void refreshSessionTimer() {
		// Restarts the countdown from the current user's timeout, as setCurrentUser does.
		scheduleSessionTimer();
	}

	/*
	 * Internal helper methods
	 */
	static AppConstants getCachedAppConstants() {
		// Unlike getAppConstants, this may return null, because it never creates the constants.
		return _constants;
	}

	private static TimeZoneInfo parseTimeZoneInfo(String content) {
		return TimeZoneInfo.buildTimeZoneData(content);
	}

	/**
	 * The id and standard offset come from the parsed JSON, and the JSON itself is kept so a
	 * TimeZone can be built from it later.
	 */
	private static TimeZoneData makeTimeZoneData(String timeZoneJson) {
		TimeZoneData timeZoneData = new TimeZoneData();
		TimeZoneInfo timeZoneInfo = parseTimeZoneInfo(timeZoneJson);
		timeZoneData.setJson(timeZoneJson);
		timeZoneData.setId(timeZoneInfo.getID());
		timeZoneData.setOffset(timeZoneInfo.getStandardOffset());
		return timeZoneData;

	}

	/**
	 * When data has no id, the match is by offset, and the earliest entry in the list with that
	 * offset wins, so list order decides the label; null comes back when none matches. When data
	 * has an id, it is used directly as the map key.
	 */
	public static String getTimeZoneDisplayName(TimeZoneData data) {
		if (data == null) {
			return null;
		}
		Map<TimeZoneData, String> id2Timezones = getTimeZoneData();
		if (data.getId() == null) {
			for (Entry<TimeZoneData, String> e : id2Timezones.entrySet()) {
				if (e.getKey().getOffset() == data.getOffset()) {
					return e.getValue();
				}
			}
			return null;
		} else {

			return id2Timezones.get(data);
		}
	}

	/**
	 * Makes sure the list is built, then scans it for an exact id match; returns null when the id
	 * is null or absent.
	 */
	public static TimeZoneData getUserTimeZoneData(String id) {
		if (id2Timezones == null) {
			getTimeZoneData();
		}
		for (Entry<TimeZoneData, String> e : id2Timezones.entrySet()) {
			if (e.getKey().getId().equals(id)) {
				return e.getKey();
			}
		}
		return null;
	}

	/**
	 * Built on the first call and kept for the session. The labels are fixed English text that
	 * sits beside the offsets parsed from the constants.
	 */
	public static LinkedHashMap<TimeZoneData, String> getTimeZoneData() {
		if (id2Timezones == null) {
			id2Timezones = new LinkedHashMap<TimeZoneData, String>();

			id2Timezones.put(makeTimeZoneData(timeZoneConstants.pacificKwajalein()), "(GMT-12:00) International Date Line West");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.pacificMidway()), "(GMT-11:00) Midway Island, Samoa");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.pacificHonolulu()), "(GMT-10:00) Hawaii");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaJuneau()), "(GMT-09:00) Alaska");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaLosAngeles()), "(GMT-08:00) Pacific Time (US and Canada); Tijuana");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaChihuahua()), "(GMT-07:00) Chihuahua, La Paz, Mazatlan");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaDenver()), "(GMT-07:00) Mountain Time (US and Canada)");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaPhoenix()), "(GMT-07:00) Arizona");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaMonterrey()), "(GMT-06:00) Guadalajara, Mexico City, Monterrey");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaGuatemala()), "(GMT-06:00) Central America");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaChicago()), "(GMT-06:00) Central Time (US & Canada)");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaLima()), "(GMT-05:00) Bogota, Lima, Quito");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaNewYork()), "(GMT-05:00) Eastern Time (US & Canada)");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaCaracas()), "(GMT-04:00) Caracas, La Paz");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaManaus()), "(GMT-04:00) Manaus");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaSantiago()), "(GMT-04:00) Santiago");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.americaBuenosAires()), "(GMT-03:00) Buenos Aires, Georgetown");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.atlanticCapeVerde()), "(GMT-01:00) Cape Verde Islands");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.atlanticAzores()), "(GMT-01:00) Azores");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeDublin()), "(GMT) Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.africaCasablanca()), "(GMT) Casablanca, Monrovia");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeAmsterdam()), "(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeBelgrade()), "(GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeParis()), "(GMT+01:00) Brussels, Copenhagen, Madrid, Paris");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeSarajevo()), "(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeBucharest()), "(GMT+2.00) Bucharest");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.africaHarare()), "(GMT+02:00) Harare, Pretoria");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeHelsinki()), "(GMT+02:00) Helsinki, Kiev, Riga, Sofia, Tallinn, Vilnius");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.africaCairo()), "(GMT+02:00) Cairo");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeAthens()), "(GMT+02:00) Athens, Bucharest, Istanbul");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaJerusalem()), "(GMT+02:00) Jerusalem");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeMinsk()), "(GMT+02:00) Minsk");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.africaWindhoek()), "(GMT +02:00) Windhoek");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaBaghdad()), "(GMT+03:00) Baghdad");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaKuwait()), "(GMT+03:00) Kuwait, Riyadh");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.europeMoscow()), "(GMT+03:00) Moscow, St. Petersburg, Volgograd");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.africaNairobi()), "(GMT+03:00) Nairobi");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaTehran()), "(GMT+03:30) Tehran");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaMuscat()), "(GMT+04:00) Abu Dhabi, Muscat");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaBaku()), "(GMT +04:00) Baku");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaYerevan()), "(GMT+04:00) Yerevan");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaKabul()), "(GMT+04:30) Kabul");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaKarachi()), "(GMT+05:00) Islamabad, Karachi, Tashkent");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaAlmaty()), "(GMT+06:00) Almaty, Novosibirsk");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaDhaka()), "(GMT+06:00) Astana, Dhaka");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaRangoon()), "(GMT+06:30) Yangon (Rangoon)");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaKrasnoyarsk()), "(GMT+07:00) Krasnoyarsk");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaBangkok()), "(GMT+07:00) Bangkok, Hanoi, Jakarta");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaHongKong()), "(GMT+08:00) Beijing, Chongqing, Hong Kong SAR, Urumqi");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaSingapore()), "(GMT+08:00) Kuala Lumpur, Singapore");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.australiaPerth()), "(GMT+08:00) Perth");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaTaipei()), "(GMT+08:00) Taipei");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaIrkutsk()), "(GMT+08:00) Irkutsk, Ulaanbaatar");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaTokyo()), "(GMT+09:00) Osaka, Sapporo, Tokyo");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaSeoul()), "(GMT+09:00) Seoul");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaYakutsk()), "(GMT+09:00) Yakutsk");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.australiaAdelaide()), "(GMT+09:30) Adelaide");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.australiaDarwin()), "(GMT+09:30) Darwin");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.australiaBrisbane()), "(GMT+10:00) Brisbane");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaVladivostok()), "(GMT+10:00) Vladivostok");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.pacificGuam()), "(GMT+10:00) Guam, Port Moresby");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.australiaHobart()), "(GMT+10:00) Hobart");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.australiaSydney()), "(GMT+10:00) Canberra, Melbourne, Sydney");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.asiaMagadan()), "(GMT+11:00) Magadan, Solomon Islands, New Caledonia");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.pacificAuckland()), "(GMT+12:00) Auckland, Wellington");
			id2Timezones.put(makeTimeZoneData(timeZoneConstants.pacificFiji()), "(GMT+12:00) Fiji Islands, Kamchatka, Marshall Islands");

		}
		return id2Timezones;
	}

	/**
	 * Changed only through setSuperCustomer.
	 */
	private static Customer _superCustomer;

	/** The super customer of a sub customer; null until the client has been given it. */
	public static Customer getSuperCustomer() {
		return _superCustomer;
	}

	public static void setSuperCustomer(Customer superCustomer) {
		_superCustomer = superCustomer;
	}

	public static long getCurUserId() {
		// Reads id from whatever getCurrentUser returns, so a current user must be set.
		return getCurrentUser().getId();
	}

	/**
	 * The text that a dialog shows for a failed request: a ClientException's message as is, the
	 * given text when the exception has none; an expired session opens the timeout flow.
	 */
	public static String handleException(Throwable ex, String log) {
		// Unlike handleRequestException, this shows no dialog; it only starts the timeout flow and
		// returns the text. A ClientException never starts the timeout flow, even when its message
		// contains SESSION_EXPIRED. A null message falls back to log, and then to the generic
		// text.
		String msg = ex.getMessage();
		if (!(ex instanceof ClientException) && msg != null && msg.contains("SESSION_EXPIRED")) {
			AppCallback.showSessionTimeout();
		}
		return msg == null ? (log != null ? log : getAppConstants().unknownErrorOccurred()) : msg;
	}

	/** Opens the page in a new browser window. */
	public static void showWindow(String url) {
		// The empty features string leaves the new window's options to the browser.
		Window.open(url, "_blank", "");
	}

	/** Asks a yes/no question; listener hears which button was clicked ("yes" or "no"). */
	public static void confirm(String title, String msg, Listener<MessageBoxEvent> listener) {
		MessageBox.confirm(title, msg, listener);
	}

	private static LoginModule _loginModule;

	/**
	 * Creates one LoginModule on the first call and returns that same one after.
	 */
	public static LoginModule getLoginModule() {
		if (_loginModule == null) {
			_loginModule = new LoginModule();
		}
		return _loginModule;
	}
}
