/*
 * Full-page password reset driven by the key k. The constructor lays out a centered container and
 * sends k to checkResetPassword at once: a two-element reply of e-mail and customer id builds the
 * password form, and any other reply shows the failure message. The OK button checks both fields
 * and calls resetPassword with both values passed through AppGlobal.md5. That reply replaces the
 * container's content with a success message and login link, or with a failure message when it is
 * null. buildForm must run before resetPassword, because it sets the fields, the e-mail and the
 * customer id that the reset sends.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Viewport;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.CenterLayout;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

public class ResetPasswordPanel extends Viewport
{
  private TextField<String> passwordField;
  private TextField<String> confirmPasswordField;
  private LayoutContainer container;
  private String email;
  /**
   * Stays -1 until buildForm stores the id taken from the check reply.
   */
  private long customerID = -1L;

  public ResetPasswordPanel(String k) {
    setStyleName("main-view");
    setLayout(new CenterLayout());

    this.container = new LayoutContainer();
    this.container.setStyleName("forgot-password-panel");
    this.container.setLayout(new CenterLayout());
    // Re-lays out the container whenever children change, as happens when the form is added or
    // submitCallback replaces it.
    this.container.setLayoutOnChange(true);
    add(this.container);
    checkK(k);
  }

  protected void checkK(String k)
  {
    ServiceProvider.getInstance().getLoginService().checkResetPassword(k, new CheckResetPasswordCallback(this));
  }

  protected void buildForm(String email, long customerId, String title) {
    this.email = email;
    this.customerID = customerId;

    FormPanel formPanel = new FormPanel();
    formPanel.setFrame(true);

    // A null or blank title falls back to the standard reset-password heading; the check callback
    // always passes null.
    if ((title == null) || (title.trim().length() == 0)) {
      title = AppGlobal.getAppConstants().resetPassword();
    }

    formPanel.setHeadingHtml(title);
    formPanel.setLabelWidth(110);
    formPanel.setWidth(360);
    formPanel.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.user()));

    this.passwordField = new TextField();
    this.passwordField.setPassword(true);
    this.passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());

    this.confirmPasswordField = new TextField();
    this.confirmPasswordField.setPassword(true);
    this.confirmPasswordField.setFieldLabel(AppGlobal.getAppConstants().labelConfirmPassword());

    formPanel.add(this.passwordField);
    formPanel.add(this.confirmPasswordField);

    formPanel.setButtonAlign(Style.HorizontalAlignment.CENTER);
    formPanel.addButton(new Button(AppGlobal.getAppConstants().ok(), new OkButtonListener(this)));
    this.container.add(formPanel); }

  private void resetPassword() {
    String p1;
    // Whitespace-only input counts as missing, but the untrimmed value is what gets compared and
    // sent.
    if (((p1 = this.passwordField.getValue()) == null) || (p1.trim().length() == 0)) {
      AppGlobal.alert(AppGlobal.getAppConstants().passwordRequired());
      return;
    }

    String p2;
    if (((p2 = this.confirmPasswordField.getValue()) == null) || (p2.trim().length() == 0)) {
      AppGlobal.alert(AppGlobal.getAppConstants().confirmPasswordRequierd());
      return;
    }

    // Comparison is exact, so "abc" and "abc " do not match.
    if (!p1.equals(p2))
      AppGlobal.alert(AppGlobal.getAppConstants().passwordNotMatch());
    else
      ServiceProvider.getInstance().getLoginService().resetPassword(this.email, this.customerID, AppGlobal.md5(p1), 
        AppGlobal.md5(p2), new ResetPasswordCallback(this));
  }

  /**
   * Removes the form, or nothing if the check failed, before showing the result box.
   */
  protected void submitCallback(Customer result) { this.container.removeAll();

    LayoutContainer lc = new LayoutContainer(new CenterLayout());
    lc.setStyleName("reg-info-panel");
    lc.setSize(500, 260);
    lc.setLayoutOnChange(true);
    this.container.add(lc);

    StringBuilder builder = new StringBuilder();

    if (result != null) {
      String url = AppGlobal.getServerURL();

      // In the MSP edition a customer with a positive id gets "?c=" plus its URL tail appended to
      // the server URL for the login link.
      if ((AppGlobal.getEdition().isMsp()) && (result.getId() > 0L)) {
        url = url + "?c=" + result.getUrlTail();
      }
      builder.append("<div>").append(AppGlobal.getAppConstants().resetPasswordSucceed()).append("</div>");
      builder.append("<div>&nbsp;</div>");
      builder.append("<div>").append(AppGlobal.getAppConstants().gotoLoginPage())
        .append(":<a href=\"").append(url).append("\">")
        .append(url).append("</a>")
        .append("</div>");
    }
    else {
      builder.append("<div>").append(AppGlobal.getAppConstants().resetPasswordFailed()).append("</div>");
    }

    lc.add(new Html(builder.toString()));
  }

  // Accessor used by the form's button listener.
  static void accessResetPassword(ResetPasswordPanel panel)
  {
    panel.resetPassword();
  }

    static class CheckResetPasswordCallback implements AsyncCallback<String[]>
    {
      final ResetPasswordPanel panel;

      CheckResetPasswordCallback(ResetPasswordPanel panel)
      {
        this.panel = panel; } 
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

      public void onSuccess(String[] result)
      {
        // Any reply that is not exactly two elements shows the failure message. result[1] must
        // parse as a long, or Long.parseLong throws before the form is built.
        if ((result == null) || (result.length != 2))
          this.panel.submitCallback(null);
        else
          this.panel.buildForm(result[0], Long.parseLong(result[1]), null);
      }
    }

    static class OkButtonListener extends SelectionListener<ButtonEvent>
    {
      final ResetPasswordPanel panel;

      OkButtonListener(ResetPasswordPanel panel)
      {
        this.panel = panel; } 
      public void componentSelected(ButtonEvent ce) { ResetPasswordPanel.accessResetPassword(this.panel); }

    }

    static class ResetPasswordCallback implements AsyncCallback<Customer>
    {
      final ResetPasswordPanel panel;

      ResetPasswordCallback(ResetPasswordPanel panel)
      {
        this.panel = panel; } 
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); } 
      /**
       * A null customer means the reset failed, and submitCallback shows the failure message.
       */
      public void onSuccess(Customer customer) { this.panel.submitCallback(customer); }

    }
}
