/*
 * Shows the configured outgoing SMTP servers in a grid and lets the user add, edit, delete and
 * test them. The constructor builds the toolbar and grid, then calls load. Loading runs the
 * RpcProxy, which fetches all SMTP settings from the email service, stores them in _settingList
 * and passes them to the grid's store through a BeanModelReader. Add, update and delete each call
 * the email service and call refresh on success, so the grid always reloads from the server. The
 * stored list decides which form variant the detail dialog uses, so it reflects only the last
 * completed load.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.common.client.ui.ClientState;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.data.BaseListLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.IconHelper;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.button.SplitButton;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.MailConfig;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailOutgoingSettingsPanel extends ContentPanel {
    /**
     * Created in createGrid and used by load, so createGrid must run before the first load or this
     * field is still null.
     */
    private BaseListLoader<ListLoadResult<BeanModel>> _loader;

    /**
     * Holds the last list returned by getAllSMTPs. It stays null until the first load succeeds,
     * and showSMTPDetailSWindow checks it to choose between the first-setting form and the normal
     * form.
     */
    private List<SMTPSettings> _settingList;

    public EmailOutgoingSettingsPanel() {
        setHeight(300);
        setHeadingHtml(AppGlobal.getAppConstants().outgoingSettings());
        setLayout(new FitLayout());
        setTopComponent(createToolbar());
        // The grid is built before load is called because createGrid is what assigns _loader.
        Grid<BeanModel> _grid = createGrid();
        add(_grid);
        load();
    }

    /**
     * Builds a plain Add button unless at least one guide mail config has SMTP data. In that case
     * it builds a split button whose menu lists those configs by key. Example: guide mails {"A":
     * smtp set, "B": smtp null} give a split button with one menu item "A", while a null or empty
     * map gives the plain button.
     */
    private ToolBar createToolbar() {
        ToolBar toolBar = new ToolBar();
        boolean withMenu = false;
        Menu menu = new Menu();
        if (AppGlobal.getGuideMails() != null && AppGlobal.getGuideMails().size() > 0) {
            // The entry is final so the anonymous listener can still read its SMTP data when the
            // item is clicked later.
            for (final Map.Entry<String, MailConfig> entry : AppGlobal.getGuideMails().entrySet()) {
                if (entry.getValue().getSmtp() != null) {
                    withMenu = true;
                    MenuItem item = new MenuItem(entry.getKey(), new SelectionListener<MenuEvent>() {
                        public void componentSelected(MenuEvent menuEvent) {
                            createGuideSmtp(entry.getValue().getSmtp());
                        }
                    });
                    menu.add(item);
                }
            }
        }
        // withMenu is still false when the map is null, empty, or has no entry with SMTP data.
        if (!withMenu) {

            Button addItem = new Button(AppGlobal.getAppConstants().txtAdd(), IconHelper.create("img/add.gif"), new SelectionListener<ButtonEvent>() {
                public void componentSelected(ButtonEvent event) {
                    showSMTPDetailSWindow(null);
                }
            });
            toolBar.add(addItem);
        } else {
            // Clicking the main part of the split button opens the blank form, like the plain
            // button. Only the arrow menu leads to guided setup.
            SplitButton addItem = new SplitButton(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>() {
                public void componentSelected(ButtonEvent event) {
                    showSMTPDetailSWindow(null);
                }
            });
            addItem.setIcon(IconHelper.create("img/add.gif"));
            addItem.setMenu(menu);
            toolBar.add(addItem);
        }
        return toolBar;
    }

    /**
     * Opens a guided dialog prefilled from the chosen mail config. GuideSmtpDialog, with this
     * panel as its owner, handles saving, and this method only adds the test mail button.
     */
    private void createGuideSmtp(MailConfig.Mail mail) {
        final SMTPGuidePanel panel = new SMTPGuidePanel(mail);
        ConfirmDialog d = new GuideSmtpDialog(this, panel, true, panel);

        d.addButton(new Button(AppGlobal.getAppConstants().sendTestMail(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                SMTPSettings settings = panel.getSMTPSettings();
                // A null result means the form has nothing usable yet, so no test window opens.
                if (settings != null) {
                    sendTestMail(panel.getSMTPSettings());
                }
            }
        }));

        d.setHeading(mail.getName() + " - " + AppGlobal.getAppConstants().smtpSettings());
        d.setLayout(new FitLayout());
        d.setSize(400, 150);
        d.setScrollMode(Style.Scroll.AUTO);
        d.show();
    }

    /**
     * A null smtp means add and a non-null one means edit. The same argument later picks addSMTP
     * or updateSMTP in doOk.
     */
    private void showSMTPDetailSWindow(final SMTPSettings smtp) {
        SMTPSettingsFieldSet smtpPanel = null;
        // A null list also covers the case where no load has finished yet.
        if (_settingList == null || _settingList.size() == 0) {
            // no SMTP configured yet: use the first-setting form
            smtpPanel = new SMTPSettingsFieldSet(true);
            smtpPanel.initData(smtp);
        } else {
            smtpPanel = new SMTPSettingsFieldSet(smtp);
        }
        final SMTPSettingsFieldSet panel = smtpPanel;
        final ConfirmDialog d = new ConfirmDialog(panel, true) {
            public void doOk() {
                SMTPSettings settings = panel.getSMTPSettings();
                // Returning here keeps the dialog open when the form yields no settings.
                if (settings == null)
                    return;
                if (smtp == null) {
                    ServiceProvider.getInstance().getEmailService().addSMTP(settings, new AsyncCallback<Void>() {
                        public void onFailure(Throwable throwable) {
                            AppGlobal.handleRequestException(throwable);
                        }

                        @Override
                        public void onSuccess(Void o) {
                            refresh();
                        }
                    });
                } else {
                    ServiceProvider.getInstance().getEmailService().updateSMTP(settings, new AsyncCallback<Void>() {
                        public void onFailure(Throwable throwable) {
                            AppGlobal.handleRequestException(throwable);
                        }

                        @Override
                        public void onSuccess(Void o) {
                            refresh();
                        }
                    });
                }
                // The dialog hides as soon as the request is sent, not when the reply arrives. A
                // failure is only reported, and the grid refreshes only on success.
                setVisible(false);
            }
        };

        d.addButton(new Button(AppGlobal.getAppConstants().sendTestMail(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                SMTPSettings settings = panel.getSMTPSettings();
                if (settings != null) {
                    sendTestMail(panel.getSMTPSettings());
                }
            }
        }));
        UIUtils.attachHelp(d, "doc/helpdesk/admin/smtp_settings.html");
        d.setHeading(AppGlobal.getAppConstants().smtpSettings());
        d.setLayout(new FitLayout());
        d.setSize(400, 300);
        d.setScrollMode(Style.Scroll.AUTO);
        d.show();
    }
    /**
     * Asks for a sender and a recipient in a modal window, then sends a fixed test subject and
     * body with the given settings to that one recipient.
     */
    private void sendTestMail(final SMTPSettings setting) {

        final Window sendTestMailWindow = new Window();
        sendTestMailWindow.setModal(true);
        sendTestMailWindow.setHeadingHtml(AppGlobal.getAppConstants().sendTestMail());
        sendTestMailWindow.setSize(350, 160);
        sendTestMailWindow.setLayout(new FitLayout());
        FormPanel form = new FormPanel();
        form.setHeaderVisible(false);
        form.setBodyBorder(false);
        final TextField<String> fromField = new TextField<String>();
        fromField.setFieldLabel(AppGlobal.getAppConstants().from());
        fromField.setAllowBlank(false);
        // The sender is prefilled only when the username looks like an address, e.g. "user@host"
        // is copied but "user" or no user name leaves the field empty.
        String email = setting.getUsername();
        if (email != null && email.contains("@")) {
            fromField.setValue(email);
        }
        final TextField<String> toField = new TextField<String>();
        toField.setFieldLabel(AppGlobal.getAppConstants().toInEmail());
        toField.setAllowBlank(false);
        form.add(fromField);
        form.add(toField);
        sendTestMailWindow.add(form);
        sendTestMailWindow.addButton(new Button(AppGlobal.getAppConstants().ok(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                // Both fields disallow blanks, so an empty sender or recipient fails validation,
                // stops the send and keeps the window open.
                if (!fromField.validate())
                    return;
                if (!toField.validate())
                    return;
                String from = fromField.getValue();
                String receiver = toField.getValue();
                // The sender is written onto the passed settings object itself, because sendMail
                // receives only the settings, the recipients, the subject and the body.
                setting.setFrom(from);
                ServiceProvider.getInstance().getEmailService().sendMail(setting, new String[] { receiver }, "test", "This is a test mail. Please just ignore it.", new AsyncCallback<Boolean>() {
                    public void onFailure(Throwable throwable) {
                        AppGlobal.handleRequestException(throwable);
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // The window closes on any server reply. The returned boolean then picks
                        // the success or failure message.
                        sendTestMailWindow.hide();
                        if (aBoolean.booleanValue()) {
                            MessageBox.info(AppGlobal.getAppConstants().succeed(), AppGlobal.getAppConstants().sendSucceed(), null);
                        } else {
                            MessageBox.alert(AppGlobal.getAppConstants().failure(), AppGlobal.getAppConstants().sendFailed(), null);
                        }
                    }
                });
            }
        }));
        sendTestMailWindow.addButton(new Button(AppGlobal.getAppConstants().cancel(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                sendTestMailWindow.hide();
            }
        }));
        sendTestMailWindow.setVisible(true);
    }

    /**
     * Defines host, port and username columns, which read the bean properties exposed by
     * BeanModelReader, plus a row numberer and edit and delete actions. The numberer and each
     * RowAction are added both as column configs and as grid plugins.
     */
    private Grid<BeanModel> createGrid() {
        List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
        RowNumberer rowNumberer = new RowNumberer();
        configs.add(rowNumberer);
        ColumnConfig column = new ColumnConfig("host", AppGlobal.getAppConstants().server(), 200);
        configs.add(column);

        column = new ColumnConfig("port", AppGlobal.getAppConstants().port(), 100);
        configs.add(column);

        column = new ColumnConfig("username", AppGlobal.getAppConstants().user(), 100);
        configs.add(column);

        RowAction editAct = new RowAction("img/hd/icon_edit.gif") {
            public void onClick(GridEvent ge) {
                // The clicked row's bean is fetched from the store by row index and cast back to
                // SMTPSettings.
                final SMTPSettings smtpSettings = (SMTPSettings) ((BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex())).getBean();
                // In the MSP edition, global settings are blocked here and in the delete action
                // alike.
                if (AppGlobal.getEdition().isMsp() && smtpSettings.isGlobal()) {
                    AppGlobal.alert(AppGlobal.getAppConstants().globalSmtpCannotModifiedOrDelete());
                    return;
                }
                // built-in hosted accounts are protected, except support and sales
                if (ClientState.getInstance().isHostedEdition() && smtpSettings.getUsername() != null && smtpSettings.getUsername().indexOf("@mailhost.example") > 0 && !smtpSettings.getUsername().startsWith("support@") && !smtpSettings.getUsername().startsWith("sales@")) {
                    AppGlobal.alert("Cannot modify");
                    return;
                }
                // Passing the existing settings makes the dialog call updateSMTP instead of
                // addSMTP.
                showSMTPDetailSWindow(smtpSettings);
            }
        };
        configs.add(editAct);

        RowAction deleteAct = new RowAction("img/delete.gif") {
            public void onClick(GridEvent ge) {

                final SMTPSettings smtp = (SMTPSettings) ((BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex())).getBean();
                if (AppGlobal.getEdition().isMsp() && smtp.isGlobal()) {
                    AppGlobal.alert(AppGlobal.getAppConstants().globalSmtpCannotModifiedOrDelete());
                    return;
                }
                // Same hosted-edition rule as in edit. indexOf > 0 needs at least one character
                // before the domain part, and the support and sales prefixes are exempt.
                if (ClientState.getInstance().isHostedEdition() && smtp.getUsername() != null && smtp.getUsername().indexOf("@mailhost.example") > 0 && !smtp.getUsername().startsWith("support@") && !smtp.getUsername().startsWith("sales@")) {
                    AppGlobal.alert("Cannot delete");
                    return;
                }

                // The server call runs only when the clicked button's item id is "yes". Any other
                // choice does nothing.
                MessageBox.confirm(AppGlobal.getAppConstants().confirm(), AppGlobal.getAppConstants().confirmDelete(), new Listener<MessageBoxEvent>() {
                    public void handleEvent(MessageBoxEvent event) {
                        if (event.getButtonClicked().getItemId().equals("yes")) {
                            ServiceProvider.getInstance().getEmailService().removeSMTP(smtp, new AsyncCallback<Void>() {
                                public void onFailure(Throwable throwable) {
                                    AppGlobal.handleRequestException(throwable);
                                }

                                @Override
                                public void onSuccess(Void aVoid) {
                                    refresh();
                                }
                            });
                        }
                    }
                });
            }
        };
        configs.add(deleteAct);

        // The RPC failure branch only reports the exception and never calls listAsyncCallback, so
        // the loader receives no result from a failed request.
        RpcProxy<List<SMTPSettings>> proxy = new RpcProxy<List<SMTPSettings>>() {
            protected void load(Object o, final AsyncCallback<List<SMTPSettings>> listAsyncCallback) {
                ServiceProvider.getInstance().getEmailService().getAllSMTPs(new AsyncCallback<List<SMTPSettings>>() {
                    public void onFailure(Throwable throwable) {
                        AppGlobal.handleRequestException(throwable);
                    }

                    public void onSuccess(List<SMTPSettings> o) {
                        // The list is stored before being handed on, so _settingList matches what
                        // the grid is about to show.
                        _settingList = o;
                        listAsyncCallback.onSuccess(o);
                    }
                });
            }
        };

        _loader = new BaseListLoader(proxy, new BeanModelReader());
        ListStore<BeanModel> store = new ListStore(_loader);
        ColumnModel cm = new ColumnModel(configs);
        Grid<BeanModel> grid = new Grid(store, cm);
        grid.setAutoExpandColumn("host");
        grid.addPlugin(rowNumberer);
        grid.addPlugin(editAct);
        grid.addPlugin(deleteAct);
        grid.setStripeRows(true);
        return grid;
    }

    /**
     * Starts an asynchronous reload through the proxy. The store is filled only when getAllSMTPs
     * answers.
     */
    public void load() {
        _loader.load();
    }

    /**
     * Called after a successful add, update or delete, and it simply repeats load.
     */
    public void refresh() {
        load();
    }

}
