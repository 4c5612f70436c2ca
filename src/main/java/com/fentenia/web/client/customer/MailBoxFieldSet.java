/*
 * Presents an editable form for one incoming mail account and converts it to and from a MailBox.
 * The constructor builds the fields and wires listeners that keep the port in step with the
 * protocol and SSL choice (POP3 110 or 995, IMAP 143 or 993), lock the folder to INBOX for POP3,
 * and copy the email text into the username on each key release. initData loads an existing
 * MailBox and locks the email. getMailBox validates the fields and builds a new MailBox, or
 * returns null.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.ComboBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.SimpleComboBox;
import com.extjs.gxt.ui.client.widget.form.SimpleComboValue;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.MailBox;
import com.fentenia.web.client.AppGlobal;

public class MailBoxFieldSet extends FieldSet {
  private TextField<String> _emailField = new TextField<String>();
  private TextField<String> _folderField = new TextField<String>();
  private SimpleComboBox<String> _protocolField = new SimpleComboBox<String>();
  private TextField<String> _serverField = new TextField<String>();
  private NumberField _portField = new NumberField();
  private TextField<String> _usernameField = new TextField<String>();
  private TextField<String> _passwordField = new TextField<String>();
  /**
   * Its checked state picks the SSL port of each protocol pair in both listeners and in
   * defaultPort.
   */
  private CheckBox _chkSSL;

  public MailBoxFieldSet() {
    createIncomingSettingPanel();
  }

  private void createIncomingSettingPanel() {
    setLayout(new FormLayout());
    setHeadingHtml(AppGlobal.getAppConstants().incomingSettings());

    // The add calls set the display order, so server and port appear first even though their
    // labels and the port default are set further down.
    add(_serverField);

    add(_portField);

    _emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
    add(_emailField);
    // On every key release the username is overwritten with the whole email text, or with an empty
    // string when the email is empty, so a username edited by hand is lost as soon as the email is
    // typed in again.
    _emailField.addKeyListener(new KeyListener() {
      public void componentKeyUp(ComponentEvent evt) {
        String v = _emailField.getValue();
        if (_usernameField != null) {
          _usernameField.setValue((v == null) ? "" : v);
        }
      }
    });

    _folderField.setFieldLabel(AppGlobal.getAppConstants().folder());
    // INBOX is the only folder used for POP3, which is the initial protocol; the field is disabled
    // below and enabled again only when IMAP is chosen.
    _folderField.setValue("INBOX");
    add(_folderField);

    _protocolField.add("POP3");
    _protocolField.add("IMAP");

    // TriggerAction.ALL makes the drop-down list both entries every time, not only those matching
    // the current text; with setEditable(false) the user can only pick POP3 or IMAP.
    _protocolField.setTriggerAction(ComboBox.TriggerAction.ALL);
    _protocolField.setSimpleValue("POP3");
    _folderField.setEnabled(false);
    _protocolField.setEditable(false);
    _protocolField.setFieldLabel(AppGlobal.getAppConstants().protocol());
    add(_protocolField);

    _serverField.setFieldLabel(AppGlobal.getAppConstants().server());
    _portField.setFieldLabel(AppGlobal.getAppConstants().port());
    // The Integer editor type makes getValue return an Integer-valued Number, which getMailBox
    // reads with intValue; 110 pairs with the initial POP3 selection and the unchecked SSL box.
    _portField.setPropertyEditorType(Integer.class);
    _portField.setValue(110);

    _usernameField.setFieldLabel(AppGlobal.getAppConstants().labelUserName());
    add(_usernameField);

    _passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
    _passwordField.setPassword(true);
    add(_passwordField);

    _chkSSL = new CheckBox();
    _chkSSL.setFieldLabel(AppGlobal.getAppConstants().sslConnection());
    _chkSSL.setBoxLabel("&nbsp;");
    add(_chkSSL);

    // Recomputes the port from the current protocol and checked state, using the same table as
    // defaultPort; a port typed by hand is replaced.
    _chkSSL.addListener(Events.OnClick, new Listener<FieldEvent>() {
      public void handleEvent(FieldEvent be) {
        if ("POP3".equals(_protocolField.getSimpleValue())) {
          if (_chkSSL.getValue()) {
            _portField.setValue(995);
          } else {
            _portField.setValue(110);
          }
        } else {
          if (_chkSSL.getValue()) {
            _portField.setValue(993);
          } else {
            _portField.setValue(143);
          }
        }
      }
    });

    // Recomputes the port for the newly chosen protocol under the current SSL state; for example,
    // switching from POP3 to IMAP without SSL moves 110 to 143. Choosing POP3 also resets the
    // folder to INBOX and locks it, while choosing IMAP unlocks it and keeps whatever folder text
    // is there.
    _protocolField.addSelectionChangedListener(new SelectionChangedListener<SimpleComboValue<String>>() {
      public void selectionChanged(SelectionChangedEvent<SimpleComboValue<String>> event) {
        if ("POP3".equals(event.getSelectedItem().getValue())) {
          if (_chkSSL.getValue()) {
            _portField.setValue(995);
          } else {
            _portField.setValue(110);
          }
          _folderField.setEnabled(false);
          _folderField.setValue("INBOX");
        } else {
          if (_chkSSL.getValue()) {
            _portField.setValue(993);
          } else {
            _portField.setValue(143);
          }
          _folderField.setEnabled(true);
        }
      }
    });
  }

  /**
   * Checks required fields in order, email first and then server, and treats a blank or
   * whitespace-only value as missing. The first failure shows its message through AppGlobal.alert,
   * focuses that field and returns false. Port, username and password are not checked.
   */
  private boolean checkFields() {
    if ((_emailField.getValue() == null) || (_emailField.getValue().trim().length() == 0)) {
      AppGlobal.alert(AppGlobal.getAppConstants().emailRequired());
      _emailField.focus();
      return false;
    }
    if ((_serverField.getValue() == null) || (_serverField.getValue().trim().length() == 0)) {
      AppGlobal.alert(AppGlobal.getAppConstants().serverRequired());
      _serverField.focus();
      return false;
    }
    return true;
  }

  /**
   * Gives the port to use when the port field is empty: POP3 yields 995 with SSL or 110 without,
   * and any other protocol value yields 993 or 143.
   */
  private int defaultPort() {
    boolean ssl = _chkSSL.getValue();
    if ("POP3".equals(_protocolField.getSimpleValue())) {
      return ssl ? 995 : 110;
    }
    return ssl ? 993 : 143;
  }

  /**
   * Loads a stored MailBox for editing and disables the email so it cannot be changed. SSL is set
   * before the protocol and the port after it, so if the protocol change fires the selection
   * listener, the stored port still replaces the computed one.
   */
  public void initData(MailBox setting) {
    _chkSSL.setValue(setting.isSecure());
    _emailField.setValue(setting.getEmail());
    _emailField.setEnabled(false);

    _folderField.setValue(setting.getFolder());
    _protocolField.setSimpleValue(setting.getProtocol());
    _serverField.setValue(setting.getServer());
    _portField.setValue(setting.getPort());
    _usernameField.setValue(setting.getUsername());
    _passwordField.setValue(setting.getPassword());
  }

  /**
   * Returns null after an alert when validation fails. For POP3 the folder is always INBOX,
   * whatever the field holds. An empty port falls back to defaultPort; for example, IMAP with SSL
   * and no port gives 993.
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
    } else {
      settings.setFolder(_folderField.getValue());
    }
    settings.setServer(_serverField.getValue());
    settings.setPort(_portField.getValue() == null ? defaultPort() : _portField.getValue().intValue());
    settings.setUsername(_usernameField.getValue());
    settings.setPassword(_passwordField.getValue());
    settings.setSecure(_chkSSL.getValue());

    return settings;
  }
}
