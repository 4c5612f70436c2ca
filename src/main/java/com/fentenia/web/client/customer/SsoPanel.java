/*
 * Edits the customer's single sign-on settings: an enable check box, remote login and logout URLs,
 * an IP range and a read-only shared secret that only the server generates. Saved values are read
 * from the customer preferences at construction, and the check box then decides which fields are
 * enabled. While the box is unchecked, no new secret is requested. applySettings validates the
 * form, builds an SsoSetting from it, stores that in the customer preferences and calls
 * applyGlobalSettings.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.SsoSetting;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.PrefPanel;

public class SsoPanel extends PrefPanel {
    private CheckBox chkEnable;
    private TextField<String> loginUrlField;
    private TextField<String> logoutUrlField;
    private TextField<String> sharedSecretField;
    private TextField<String> ipRangeField;

    public SsoPanel() {
        setHeaderVisible(false);

        FormLayout layout = new FormLayout(LabelAlign.TOP);
        layout.setDefaultWidth(360);
        setLayout(layout);
        setStyleAttribute("padding", "20px");
        setStyleAttribute("backgroundColor", "white");
        this.setBorders(false);
        this.setBodyBorder(false);

        chkEnable = new CheckBox();
        chkEnable.setBoxLabel(AppGlobal.getAppConstants().enabled());
        chkEnable.setHideLabel(true);
        add(chkEnable);
        addTip(AppGlobal.getAppConstants().ssoEnableTip());
        addSpacer();
        addSpacer();
        // Each change of the check box re-enables or disables the fields and may request a secret.
        chkEnable.addListener(Events.Change, new Listener<FieldEvent>() {
            @Override
            public void handleEvent(FieldEvent be) {
                refreshFieldStates();
            }
        });

        loginUrlField = new TextField<String>();
        loginUrlField.setFieldLabel(AppGlobal.getAppConstants().remoteLoginUrl());
        add(loginUrlField);

        addTip(AppGlobal.getAppConstants().ssoLoginUrlTip());
        addSampleDownloadLinks();
        addSpacer();
        addSpacer();

        logoutUrlField = new TextField<String>();
        logoutUrlField.setFieldLabel(AppGlobal.getAppConstants().remoteLogoutUrl());
        add(logoutUrlField);

        addTip(AppGlobal.getAppConstants().ssoLogoutUrlTip());
        addSpacer();
        addSpacer();

        ipRangeField = new TextField<String>();
        ipRangeField.setFieldLabel(AppGlobal.getAppConstants().ipRange());
        add(ipRangeField);

        addTip(AppGlobal.getAppConstants().ssoIpRangeTip());
        addSpacer();
        addSpacer();

        sharedSecretField = new TextField<String>();
        sharedSecretField.setFieldLabel(AppGlobal.getAppConstants().sharedSecret());
        // Read-only because its value comes from the server through requestSharedSecret, not from
        // typing.
        sharedSecretField.setReadOnly(true);
        add(sharedSecretField);

        Anchor anchor = new Anchor(AppGlobal.getAppConstants().generateSharedSecret());
        add(anchor);
        // Each click requests a new secret, which replaces the shown one when the server returns a
        // non-null value; nothing is sent while the check box is unchecked.
        anchor.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                requestSharedSecret();
            }
        });

        addTip(AppGlobal.getAppConstants().ssoSharedSecretTip());
        addSpacer();
        addSpacer();

        // Saved values are loaded before the field states are set, so the enabled state follows
        // the saved check box value.
        loadSavedSettings();
        refreshFieldStates();
    }

    /**
     * Enables the four fields only when the check box is checked and, if no secret is shown yet,
     * requests one. requestSharedSecret returns at once when the box is unchecked, so a disabled
     * form never sends a request.
     */
    private void refreshFieldStates() {
        boolean enabled = chkEnable.getValue();
        loginUrlField.setEnabled(enabled);
        logoutUrlField.setEnabled(enabled);
        sharedSecretField.setEnabled(enabled);
        ipRangeField.setEnabled(enabled);
        if (sharedSecretField.getValue() == null) {
            requestSharedSecret();
        }
    }

    // Adds the download links for the sample sso scripts (jsp, php, asp).
    private void addSampleDownloadLinks() {
        Html html = new Html("You can download sample : (");
        html.setTagName("span");
        html.setStyleName("form-tip");
        add(html);

        // Each link appends its script type to this servlet URL, e.g. the php link ends in
        // script=php, and opens in a new browser window or tab.
        String baseUrl = AppGlobal.getBaseURL() + "SsoScriptServlet.hd?script=";

        Anchor anchor = new Anchor("jsp", baseUrl + "jsp");
        anchor.setTarget("_blank");
        add(anchor);

        html = new Html(", ");
        html.setTagName("span");
        html.setStyleName("form-tip");
        add(html);

        anchor = new Anchor("php", baseUrl + "php");
        anchor.setTarget("_blank");
        add(anchor);

        html = new Html(", ");
        html.setTagName("span");
        html.setStyleName("form-tip");
        add(html);

        anchor = new Anchor("asp", baseUrl + "asp");
        anchor.setTarget("_blank");
        add(anchor);

        html = new Html(") to get started with Ticketo sso.");
        html.setTagName("span");
        html.setStyleName("form-tip");
        add(html);
    }

    /**
     * Asks the server for a new shared secret only while SSO is enabled. A failure is reported
     * through the app's handler and leaves the field as it was, and a null reply is ignored.
     */
    private void requestSharedSecret() {
        if (!chkEnable.getValue()) {
            return;
        }
        ServiceProvider.getInstance().getMainService().generateSharedSecret(new AsyncCallback<String>()
                {
                    @Override
                    public void onFailure(Throwable e)
                    {
                        AppGlobal.handleRequestException(e);
                    }

                    @Override
                    public void onSuccess(String secret)
                    {
                        if (secret != null) {
                            sharedSecretField.setValue(secret);
                        }
                    }
                });
    }

    @Override
    public void applySettings()
    {
        SsoSetting ssoSetting = buildSettings();
        // A null result means validation failed and an alert was shown, so nothing is stored.
        if (ssoSetting == null) {
            return;
        }

        AppGlobal.getPrefCustomer().setSsoSetting(ssoSetting);
        applyGlobalSettings(3);
    }

    /**
     * When there is no saved setting, or it has no shared secret, only a new secret is requested
     * and no saved field is filled. Otherwise all five fields are filled from it, with the check
     * box set last.
     */
    private void loadSavedSettings() {
        SsoSetting ssoSetting = AppGlobal.getPrefCustomer().getSsoSetting();
        if (ssoSetting == null || ssoSetting.getSharedSecret() == null) {
            requestSharedSecret();
        }
        else if (ssoSetting != null) {
            sharedSecretField.setValue(ssoSetting.getSharedSecret());
            loginUrlField.setValue(ssoSetting.getRemoteLoginUrl());
            logoutUrlField.setValue(ssoSetting.getRemoteLogoutUrl());
            ipRangeField.setValue(ssoSetting.getIpRange());
            chkEnable.setValue(ssoSetting.isEnabled());
        }
    }

    private void addSpacer() {
        Html spacer = new Html();
        spacer.setStyleName("spacer-10");
        add(spacer);
    }

    private void addTip(String tip) {
        Html html = new Html(tip);
        html.setStyleName("form-tip");
        add(html);
    }

    /**
     * Checks only when SSO is enabled. The login URL must contain non-blank text, so a value of
     * only spaces fails, and a secret must be present. The logout URL and IP range are optional,
     * and a disabled form always passes.
     */
    private boolean validateInput() {
        if (chkEnable.getValue()) {
            String url = loginUrlField.getValue();
            if ( (url==null) || (url.trim().length() == 0)) {
                AppGlobal.alert("Remote Login URL required.");
                return false;
            }
            String secret = sharedSecretField.getValue();
            if (secret == null) {
                AppGlobal.alert("Please generate a new shared secret.");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when validation fails. The login and logout URLs are trimmed, e.g. " /sso/login
     * " is stored as "/sso/login", and null URLs stay null. The IP range and secret are copied as
     * they stand.
     */
    private SsoSetting buildSettings() {
        if (!validateInput()) {
            return null;
        }
        SsoSetting settings = new SsoSetting();
        settings.setEnabled(chkEnable.getValue());
        String loginUrl = loginUrlField.getValue();
        if (loginUrl != null)
        {
            loginUrl = loginUrl.trim();
        }
        settings.setRemoteLoginUrl(loginUrl);
        String url = logoutUrlField.getValue();
        if (url != null)
        {
            url = url.trim();
        }
        settings.setRemoteLogoutUrl(url);
        settings.setIpRange(ipRangeField.getValue());
        settings.setSharedSecret(sharedSecretField.getValue());

        return settings;
    }
}
