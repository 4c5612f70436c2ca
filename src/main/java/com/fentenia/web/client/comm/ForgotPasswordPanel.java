/*
 * Shows a full-screen, centered form that asks for an email address and requests a password reset
 * for it from the login service. onSubmit rejects a blank address with an alert. Otherwise it
 * sends the address with the customer ID given to the constructor. submitCallback then replaces
 * the form inside the shared container with a message chosen from the returned status string.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Viewport;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.CenterLayout;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.ServiceProvider;

public class ForgotPasswordPanel extends Viewport {
    private TextField<String> _emailField;
    /**
     * Defaults to -1 but is always overwritten by the constructor argument, and it is sent
     * unchanged with every reset request.
     */
    private long _customerID = -1;
    /**
     * Outer centered container. It first holds the form; after a reply, submitCallback empties it
     * and puts the result message in its place, so the form is no longer shown.
     */
    private LayoutContainer container;

    public ForgotPasswordPanel(long customerID) {
        _customerID = customerID;

        setStyleName("main-view");
        setLayout(new CenterLayout());

        container = new LayoutContainer();
        container.setStyleName("forgot-password-panel");
        container.setLayout(new CenterLayout());
        // Layout-on-change makes the container re-lay out when submitCallback swaps its contents.
        container.setLayoutOnChange(true);

        FormPanel frmPanel = new FormPanel();
        frmPanel.setFrame(true);
        frmPanel.setHeadingHtml(AppGlobal.getAppConstants().forgotPassword());
        frmPanel.setWidth(360);
        frmPanel.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.user()));

        _emailField = new TextField<String>();
        _emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
        _emailField.focus();
        frmPanel.add((Widget) _emailField);

        Button btn = new Button(AppGlobal.getAppConstants().getPassword(), new SelectionListener<ButtonEvent>() {
            @Override
            public void componentSelected(ButtonEvent buttonEvent) {
                onSubmit();
            }
        });
        frmPanel.setButtonAlign(Style.HorizontalAlignment.CENTER);
        frmPanel.addButton(btn);

        container.add((Widget) frmPanel);
        add(container);
    }

    private void onSubmit() {
        String email = _emailField.getValue();
        // An address made only of spaces counts as empty, but when the check passes the untrimmed
        // value is what gets sent.
        if (email == null || email.trim().length() == 0) {
            AppGlobal.alert(AppGlobal.getAppConstants().emailRequired());
            return;
        }

        // Failures go to the shared request-exception handler and leave the form in place; any
        // string reply, success or not, replaces the form.
        ServiceProvider.getInstance().getLoginService().forgotPassword(email, _customerID, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                submitCallback(s);
            }
        });
    }

    /**
     * Each known error status yields a failure heading, a blank line and a reason, while "succeed"
     * yields a success heading and a hint to check mail. Both "email_required" and "no_email" show
     * the email-required reason, and any unknown status, including null, shows only the failure
     * heading. For example, "no_user" produces three divs ending with the user-does-not-exist
     * text.
     */
    private void submitCallback(String s) {
        container.removeAll();

        // Inner fixed 500 by 260 box that centers the message inside the outer container.
        LayoutContainer c = new LayoutContainer(new CenterLayout());
        c.setStyleName("reg-info-panel");
        c.setSize(500, 260);
        c.setLayoutOnChange(true);
        container.add((Widget) c);

        StringBuilder html = new StringBuilder();

        if ("customer_required".equals(s)) {
            html.append("<div>").append(AppGlobal.getAppConstants().foundPasswordFailed()).append("</div>");
            html.append("<div>&nbsp;</div>");
            html.append("<div>").append(AppGlobal.getAppConstants().error()).append("</div>");
        } else if ("user_required".equals(s)) {
            html.append("<div>").append(AppGlobal.getAppConstants().foundPasswordFailed()).append("</div>");
            html.append("<div>&nbsp;</div>");
            html.append("<div>").append(AppGlobal.getAppConstants().userNameRequired()).append("</div>");
        } else if ("email_required".equals(s)) {
            html.append("<div>").append(AppGlobal.getAppConstants().foundPasswordFailed()).append("</div>");
            html.append("<div>&nbsp;</div>");
            html.append("<div>").append(AppGlobal.getAppConstants().emailRequired()).append("</div>");
        } else if ("no_user".equals(s)) {
            html.append("<div>").append(AppGlobal.getAppConstants().foundPasswordFailed()).append("</div>");
            html.append("<div>&nbsp;</div>");
            html.append("<div>").append(AppGlobal.getAppConstants().userNotExist()).append("</div>");
        } else if ("no_email".equals(s)) {
            html.append("<div>").append(AppGlobal.getAppConstants().foundPasswordFailed()).append("</div>");
            html.append("<div>&nbsp;</div>");
            html.append("<div>").append(AppGlobal.getAppConstants().emailRequired()).append("</div>");
        } else if ("email_error".equals(s)) {
            html.append("<div>").append(AppGlobal.getAppConstants().foundPasswordFailed()).append("</div>");
            html.append("<div>&nbsp;</div>");
            html.append("<div>").append(AppGlobal.getAppConstants().incorrectEmail()).append("</div>");
        } else if ("succeed".equals(s)) {
            html.append("<div>").append(AppGlobal.getAppConstants().foundPasswordSucceed()).append("</div>");
            html.append("<div>&nbsp;</div>");
            html.append("<div>").append(AppGlobal.getAppConstants().checkMailSuggest()).append("</div>");
        } else {
            html.append("<div>").append(AppGlobal.getAppConstants().foundPasswordFailed()).append("</div>");
        }

        c.add((Widget) new Html(html.toString()));
    }
}
