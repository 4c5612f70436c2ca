package com.fentenia.data;

import com.vellelor.web.shared.HomeConfig;

import java.io.Serializable;

/**
 * The preferences of a customer. Each part is kept as one XML row of fm_global_pref: type 0 the
 * general part, 1 the permissions, 2 the customer settings, 3 the SSO setting, 4 the home page
 * configuration. A new object holds default general, permission and settings parts.
 */
public class PrefGlobal implements Serializable {

    /**
     * Both constants serve only as starting values for the fields below. The setters store whatever
     * they are given, with no clamping to these limits.
     */
    public static class PrefGeneral implements Serializable {

	public static final int DEFAULT_CLOSE_PERIOD = 12;
	public static final int UPLOAD_MAX_LIMIT = 100;
	/**
	 * Starts at 0, the same number as Ticket.PRIORITY_LOW.
	 */
	private short _priority = 0;
	private boolean _sendEmailWhenReplyTicket = true;
	private int _timeSkipCloseSolvedTicket = DEFAULT_CLOSE_PERIOD;
	private int _uploadMaxLimit = UPLOAD_MAX_LIMIT;
	private String _endUserWebClient;

	public void setDefaultPriority(short priority) {
	    _priority = priority;
	}

	public short getDefaultPriority() {
	    return _priority;
	}

	public void setSendEmailWhenReplyTicket(boolean send) {
	    _sendEmailWhenReplyTicket = send;
	}

	public boolean sendEmailWhenReplyTicket() {
	    return _sendEmailWhenReplyTicket;
	}

	public void setTimeSkipCloseSolvedTickets(int hours) {
	    _timeSkipCloseSolvedTicket = hours;
	}

	public int getTimeSkipCloseSolvedTickets() {
	    return _timeSkipCloseSolvedTicket;
	}

	public void setUploadMaxLimit(int size) {
	    _uploadMaxLimit = size;
	}

	public int getUploadMaxLimit() {
	    return _uploadMaxLimit;
	}

	/**
	 * @return the web client end users are sent to after login ("struts" for the plain one), or
	 *         null for the default
	 */
	public String getEndUserWebClient() {
	    return _endUserWebClient;
	}
    }

    /**
     * What the customer's end users may do.
     */
    public static class PrefPermission implements Serializable {

	private PrefClientPermission _prefClientPermission;

	public PrefClientPermission getPrefClientPermission() {
	    return _prefClientPermission;
	}

	public void setPrefClientPermission(PrefClientPermission permission) {
	    _prefClientPermission = permission;
	}
    }

    public static class PrefClientPermission implements Serializable {

	private boolean _viewAllTickets;

	/**
	 * @return whether an end user may see the tickets of others and search them
	 */
	public boolean canViewAllTickets() {
	    return _viewAllTickets;
	}

	public void setViewAllTickets(boolean view) {
	    _viewAllTickets = view;
	}
    }

    public static class PrefCustomerSettings implements Serializable {

	private boolean _openRegister;
	private String _emailSignature;
	private String _headerBackgroundColor;
	private String _headerFontColor;

	/**
	 * @return whether anyone may register as an end user
	 */
	public boolean enableOpenRegister() {
	    return _openRegister;
	}

	public void setOpenRegister(boolean open) {
	    _openRegister = open;
	}

	/**
	 * @return the signature added to replies when the replier has none
	 */
	public String getEmailSignature() {
	    return _emailSignature;
	}

	public void setEmailSignature(String signature) {
	    _emailSignature = signature;
	}

	public String getHeaderBackgroundColor() {
	    return _headerBackgroundColor;
	}

	public String getHeaderFontColor() {
	    return _headerFontColor;
	}
    }

    private PrefGeneral _prefGeneral = new PrefGeneral();
    private PrefPermission _prefPermission = new PrefPermission();
    private PrefCustomerSettings _prefCustomerSettings = new PrefCustomerSettings();
    private SsoSetting _ssoSetting;
    private HomeConfig _homeConfig;

    public PrefGeneral getPrefGeneral() {
	return _prefGeneral;
    }

    public void setPrefGeneral(PrefGeneral prefGeneral) {
	_prefGeneral = prefGeneral;
    }

    public PrefPermission getPrefPermission() {
	return _prefPermission;
    }

    public void setPrefPermission(PrefPermission prefPermission) {
	_prefPermission = prefPermission;
    }

    public PrefCustomerSettings getPrefCustomerSettings() {
	return _prefCustomerSettings;
    }

    public void setPrefCustomerSettings(PrefCustomerSettings settings) {
	_prefCustomerSettings = settings;
    }

    public SsoSetting getSsoSetting() {
	return _ssoSetting;
    }

    public void setSsoSetting(SsoSetting ssoSetting) {
	_ssoSetting = ssoSetting;
    }

    public HomeConfig getHomeConfig() {
	return _homeConfig;
    }

    public void setHomeConfig(HomeConfig homeConfig) {
	_homeConfig = homeConfig;
    }
}
