/*
 * Carries what the home page needs about the current session: login state, role, branding colours
 * and logo, customer and user names, edition flags, home-page settings and logout address. It is a
 * plain serializable holder whose only logic is the role checks, which compare the stored role
 * number against fixed codes. A fresh instance describes a visitor who is not logged in: login
 * false, role -1, customer id -1, the other flags false, and every string and the home config
 * null, so callers fill it through the setters.
 */
package com.vellelor.web.shared;

import java.io.Serializable;

/**
 * No serialVersionUID is declared and the annotation only silences the warning, so the default
 * computed id applies and changes to the fields change it.
 */
@SuppressWarnings("serial")
public class HomeData implements Serializable {

    private boolean login = false;
    /**
     * ROLE: -1: not login 0: root 1: administrator 2: agent 3: end user
     *
     */
    private int role = -1;
    private String logo;
    private String headerBackgroundColor;
    private String headerTextColor;
    /**
     * -1 marks that no customer has been set.
     */
    private long customerId = -1;
    private boolean binding = false;
    private String user;
    private String customer;
    private String _urlTail;
    private boolean msp = false;
    private String title;
    private boolean hostEdition = false;
    /**
     * Starts null, unlike the items inside HomeConfig, so getHomeConfig returns null until
     * setHomeConfig is called.
     */
    private HomeConfig homeConfig;
    private String logoutURL;

    /**
     * Defaults to false as an uninitialised boolean field.
     */
    private boolean _isSslEnabled;

    public HomeData() {
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * Any int is accepted; a value outside 0 to 3, such as the default -1, makes all four role
     * checks below return false.
     */
    public void setRole(int role) {
        this.role = role;
    }

    /**
     * For roles 0 to 3 exactly one of these four checks is true. They read only role and ignore
     * login, so a role set while login is false still reports that role.
     */
    public boolean isRoot() {
        return role == 0;
    }

    public boolean isAdmin() {
        return role == 1;
    }

    public boolean isAgent() {
        return role == 2;
    }

    public boolean isEnd() {
        return role == 3;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCustomer() {
        return customer;
    }

    public void setMsp(boolean msp) {
        this.msp = msp;
    }

    public boolean isMsp() {
        return msp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setHostEdition(boolean hostEdition) {
        this.hostEdition = hostEdition;
    }

    public boolean isHostEdition() {
        return hostEdition;
    }

    public void setHomeConfig(HomeConfig homeConfig) {
        this.homeConfig = homeConfig;
    }

    public HomeConfig getHomeConfig() {
        return homeConfig;
    }

    public void setLogoutURL(String logoutURL) {
        this.logoutURL = logoutURL;
    }

    public String getLogoutURL() {
        return logoutURL;
    }

    public String getUrlTail() {
        return _urlTail;
    }

	public void setUrlTail(String urlTail) {
		this._urlTail = urlTail;
	}

    public boolean isSslEnabled() {
        return _isSslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this._isSslEnabled = sslEnabled;
    }
}
