/*
 * Offers a shorter mail account form for when the server details already come from a MailConfig:
 * the user enters only the email, the password and, for IMAP, a folder. The protocol list holds
 * only the protocols the config defines. getMailBox takes server, port and security from the
 * matching config entry and uses the email as the username.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.widget.form.ComboBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.SimpleComboBox;
import com.extjs.gxt.ui.client.widget.form.SimpleComboValue;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.MailBox;
import com.fentenia.data.MailConfig;
import com.fentenia.web.client.AppGlobal;

public class MailBoxGuideFieldSet extends FieldSet {
  private TextField<String> _emailField = new TextField<String>();
  private TextField<String> _passwordField = new TextField<String>();
  private TextField<String> _folderField = new TextField<String>();
  private SimpleComboBox<String> _protocolField = new SimpleComboBox<String>();
  /**
   * Source of the server settings. At least one of getPop() and getImap() must be non-null,
   * because getMailBox reads the entry for the selected protocol.
   */
  private MailConfig mail;

  public MailBoxGuideFieldSet(MailConfig mail) {
    this.mail = mail;
    createPanel();
  }

  private void createPanel() {
    setLayout(new FormLayout());
    setHeadingHtml(AppGlobal.getAppConstants().incomingSettings());

    _emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
    add(_emailField);

    _folderField.setFieldLabel(AppGlobal.getAppConstants().folder());
    _folderField.setValue("INBOX");
    add(_folderField);

    // Only protocols with a config entry are offered, so both options appear only when the config
    // defines both.
    if (mail.getPop() != null) {
      _protocolField.add("POP3");
    }
    if (mail.getImap() != null) {
      _protocolField.add("IMAP");
    }

    _protocolField.setTriggerAction(ComboBox.TriggerAction.ALL);
    // POP3 is preferred: when present it is preselected and the folder is disabled. IMAP is
    // selected only when there is no POP3 entry, and then the folder is editable.
    _protocolField.setSimpleValue(mail.getPop() != null ? "POP3" : "IMAP");
    _folderField.setEnabled(mail.getPop() == null);
    _protocolField.setEditable(false);
    _protocolField.setFieldLabel(AppGlobal.getAppConstants().protocol());
    add(_protocolField);

    _passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
    _passwordField.setPassword(true);
    add(_passwordField);

    // Applies the same folder rule as the manual form, where POP3 locks the folder to INBOX and
    // IMAP frees it. Ports are left alone because they come from the config.
    _protocolField.addSelectionChangedListener(new SelectionChangedListener<SimpleComboValue<String>>() {
      public void selectionChanged(SelectionChangedEvent<SimpleComboValue<String>> event) {
        if ("POP3".equals(event.getSelectedItem().getValue())) {
          _folderField.setEnabled(false);
          _folderField.setValue("INBOX");
        } else {
          _folderField.setEnabled(true);
        }
      }
    });
  }

  /**
   * Only the email is required; a blank or whitespace-only email shows an alert, focuses the field
   * and returns false.
   */
  private boolean checkFields() {
    if ((_emailField.getValue() == null) || (_emailField.getValue().trim().length() == 0)) {
      AppGlobal.alert(AppGlobal.getAppConstants().emailRequired());
      _emailField.focus();
      return false;
    }
    return true;
  }

  /**
   * Returns null when the email is missing. Any protocol other than POP3 is treated as IMAP, so
   * the IMAP entry is read. The username is the email exactly as typed, and the password is stored
   * even when it is empty.
   */
  public MailBox getMailBox() {

    if (!checkFields()) {
      return null;
    }

    MailBox settings = new MailBox();

    settings.setEmail(_emailField.getValue());
    settings.setProtocol(_protocolField.getSimpleValue());
    if ("POP3".equals(settings.getProtocol())) {
      settings.setFolder("INBOX");
      settings.setServer(mail.getPop().getServer());
      settings.setPort(mail.getPop().getPort());
      settings.setSecure(mail.getPop().isSecure());
    } else {
      settings.setFolder(_folderField.getValue());
      settings.setServer(mail.getImap().getServer());
      settings.setPort(mail.getImap().getPort());
      settings.setSecure(mail.getImap().isSecure());
    }
    settings.setUsername(_emailField.getValue());
    settings.setPassword(_passwordField.getValue());

    return settings;
  }
}
