/*
 * Builds a management tab with two table-laid panels of icon links, one for personal settings and
 * one for global settings, and opens a modal ConfirmDialog for whichever link is clicked. A click
 * arrives in linkClickHandler as an integer type, the same code passed to addIconLink. Each branch
 * builds an editor panel and wraps it in a dialog whose doOk submits the panel or calls a service.
 * The asynchronous reply then closes the dialog. Some editors first fetch current data from the
 * main service and open their dialog only in that success callback. Dialog references are kept in
 * fields so the anonymous callbacks can hide them once the server answers.
 */
package com.fentenia.web.client.mgr;

import com.common.client.data.SMTPSettings;
import com.common.client.data.Site;
import com.common.client.ui.AppCallback;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.GlobalNotification;
import com.fentenia.data.User;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ChangePasswordPanel;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RootUserPanel;
import com.fentenia.web.client.comm.SitePanel;
import com.fentenia.web.client.comm.TabPreferenceBase;
import com.fentenia.web.client.customer.NotificationSettingsPanel;
import com.fentenia.web.client.customer.PrefSitePanel;
import com.fentenia.web.client.customer.SMTPSettingsFieldSet;
import com.fentenia.web.client.customer.UserAdmissionPanel;

public class TabManage extends TabPreferenceBase {

    /**
     * Shared by the session-timeout and logo/title dialogs: each opening replaces it, and their
     * success handlers hide whatever dialog it holds when the reply arrives.
     */
    ConfirmDialog dialog;
    /**
     * Each of these is reassigned every time its dialog opens and is read inside that dialog's
     * server callbacks to close it.
     */
    private ConfirmDialog confirmDialogSmtpSetting;
    private ConfirmDialog confirmDialogChangePassword;
    private ConfirmDialog confirmDialogAddUser;
    private ConfirmDialog confirmDialogWebServer;

    public TabManage() {
        addStyleName("manage-panel");
        setBorders(false);
        setScrollMode(Style.Scroll.AUTO);

        // The personal panel is added first, so it sits above the global one.
        add(createPersonalSettingsPanel());
        add(createGlobalSettingsPanel());
    }

    private ContentPanel createPersonalSettingsPanel() {
        ContentPanel p = new ContentPanel();
        p.setStyleName("pref-panel-item");
        p.setStyleAttribute("margin","0px 0px 20px 0px");
        p.setWidth(860);
        // Three columns: the single password link plus the two blank cells added below fill
        // exactly one row.
        TableLayout l = new TableLayout(3);
        l.setWidth("98%");
        l.setCellSpacing(20);
        l.setCellHorizontalAlign(Style.HorizontalAlignment.CENTER);
        l.setCellVerticalAlign(Style.VerticalAlignment.MIDDLE);
        p.setLayout(l);
        p.setHeadingHtml(AppGlobal.getAppConstants().personalSettings());

        // change password
        addIconLink(p, 11);

        // Two placeholder cells complete the three-cell row next to the password link.
        TableData td = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        p.add(new Html("<div>&nbsp;</div>"), td);
        p.add(new Html("<div>&nbsp;</div>"), td);
        return p;
    }

    private ContentPanel createGlobalSettingsPanel() {
        ContentPanel p = new ContentPanel();
        p.setStyleName("pref-panel-item");
        p.setWidth(860);
        // Five icon links plus the notification widget make six cells, which is two full rows of
        // three.
        TableLayout l = new TableLayout(3);
        l.setWidth("98%");
        l.setCellSpacing(20);
        l.setCellHorizontalAlign(Style.HorizontalAlignment.CENTER);
        l.setCellVerticalAlign(Style.VerticalAlignment.MIDDLE);
        p.setLayout(l);
        p.setHeadingHtml(AppGlobal.getAppConstants().globalSettings());

        // customer settings, logo/title, SMTP settings, user management, web server
        addIconLink(p, 24);
        addIconLink(p, 20);
        addIconLink(p, 10);
        addIconLink(p, 12);
        addIconLink(p, 13);

        TableData td = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
        // The notification cell is the sixth cell and closes the second row.
        td.setWidth("30%");
        p.add(createNotificationSettings(), td);
        return p;
    }

    private Widget createNotificationSettings() {
        // createCallback fetches the current global notification first; the dialog is built only
        // in onSuccess, so it always starts from the server's values.
        return new IconLink("img/hd/notification.png", AppGlobal.getAppConstants().notification()) {

            protected void createCallback() {
                ServiceProvider.getInstance().getMainService().getGlobalNotification(new AppCallback<GlobalNotification>(){

                    public void onSuccess(GlobalNotification globalNotification) {
                        NotificationSettingsPanel panel = new NotificationSettingsPanel(globalNotification);
                        ConfirmDialog dialog = new ConfirmDialog(panel, true) {

                            @Override
                            public void doOk() {
                                // If commit throws, its message is shown and setSrcViewMode is
                                // skipped, so the panel stays in edit mode for correction.
                                try {
                                    panel.commit();
                                    panel.setSrcViewMode();
                                }
                                catch (Exception e) {
                                    AppGlobal.alert(e.getMessage());
                                }
                            }
                        };
                        dialog.setWidth(638);
                        dialog.setScrollMode(Style.Scroll.AUTOY);
                        dialog.setHeading(AppGlobal.getAppConstants().messageRootNotification());
                        dialog.show();
                        // The panel opens in edit mode; doOk returns it to view mode after a
                        // successful commit.
                        panel.setSrcEditMode();
                    }
                });
            }
        };
    }

    @Override
    protected void linkClickHandler(int type) {
        // Each case matches a code passed to addIconLink above; a code with no case does nothing.
        switch (type) {
            case 11:
                changePassword();
                break;
            case 24:
                // The panel starts from null; commit writes the form into getSrc before saving,
                // and PreferenceApplyCallback receives this dialog so it can hide it on a non-null
                // reply.
                final UserAdmissionPanel p = new UserAdmissionPanel(null);
                ConfirmDialog d = new ConfirmDialog(p, true) {
                    @Override
                    public void doOk() {
                        p.commit();
                        ServiceProvider.getInstance().getPrefService().savePrefCustomer(p.getSrc(), 2,
                                new PreferenceApplyCallback(this));
                    }
                };
                d.setHeading(AppGlobal.getAppConstants().customerSettings());
                d.show();
                break;
            case 20:
                configSite();
                break;
            case 10:
                manageSMTPSettings();
                break;
            case 12:
                manageUsers();
                break;
            case 13:
                // The web server editor uses the site already held in the initial data instead of
                // fetching it from the server.
                configWebServer(HelpDesk.getInitialData().site);
                break;
            case 14:
            	ServiceProvider.getInstance().getMainService().getSessionTimeout(new AsyncCallback<Integer>(){

					public void onFailure(Throwable throwable) {
						AppGlobal.handleRequestException(throwable);
					}

					public void onSuccess(Integer timeout) {
						// A null reply becomes -1, which configSessionTimeout replaces with the
						// default of 30 minutes, e.g. null gives -1 and then a prefilled 30.
						configSessionTimeout(timeout==null?-1:timeout);
					}
            		
            	});
            	break;
        }
    }
    
    private void configSessionTimeout(int timeout) {
    	FormPanel form = new FormPanel();
    	form.setHeaderVisible(false);
    	form.setLabelWidth(120);
    	form.setFieldWidth(50);
    	final NumberField field = new NumberField();
    	field.setFieldLabel(AppGlobal.getAppConstants().timeout()+"("+AppGlobal.getAppConstants().minutes()+")");
    	// Values are edited as integers, must be at least 1 and may not be blank.
    	field.setPropertyEditorType(Integer.class);
    	field.setMinValue(1);
    	field.setAllowBlank(false);
    	// -1 stands for no stored value, so 30 is prefilled; any other value, such as 45, is shown
    	// as is.
    	field.setValue(timeout==-1?30:timeout);
    	form.add(field);
    	form.addText(AppGlobal.getAppConstants().settingsTakeEffectSignInAgain());
    	
    	dialog = new ConfirmDialog(form, true){

			@Override
			public void doOk() {
				Number t = field.getValue();
				// Nothing is sent for an empty value or one below 1, and the dialog stays open.
				if (t!=null && t.intValue()>0) {
					ServiceProvider.getInstance().getMainService().setSessionTimeout(t.intValue(), new AsyncCallback<String>(){
						
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRequestException(throwable);
						}

						public void onSuccess(String s) {
							// Only the exact reply "succeed" hides the dialog; any other string
							// leaves it open without a message.
							if ("succeed".equals(s)) {
								TabManage.this.dialog.setVisible(false);
							}						
						}
		            });
				}
			}
    		
    	};
    	dialog.setHeading(AppGlobal.getAppConstants().timeoutOfSession());
    	dialog.setAutoSize(false);
    	dialog.setLayout(new FitLayout());
    	dialog.setSize(300, 130);
    	dialog.show();
    }

    private void configSite() {
        final PrefSitePanel p = new PrefSitePanel() {
			@Override
			protected void applyCallback() {
				super.applyCallback();
				// The superclass reaction runs first, then the shared dialog is closed and the
				// page shows the new title and logo at once.
				TabManage.this.dialog.setVisible(false);
				Window.setTitle(AppGlobal.getCustomer().getTitle());
				HelpDesk.getMainPanel().refreshLogo();
			}
        	
        };
        // Assigned to the shared field so the applyCallback override above can hide this dialog.
        dialog = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
                // Closing is left to the overridden applyCallback rather than done here.
                p.applySettings();
            }
        };
        dialog.setHeading(AppGlobal.getAppConstants().txtLogoTitle());
        dialog.setAutoSize(false);
        dialog.setLayout(new FitLayout());
        dialog.setSize(410, 390);
        dialog.show();
    }

    private void manageSMTPSettings() {
        // The dialog opens only after the current settings arrive; a null result opens it in add
        // mode.
        ServiceProvider.getInstance().getMainService().getSMTPSettings(new AsyncCallback<SMTPSettings>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(SMTPSettings smtpSettings) {
                showSMTPSettingWindow(smtpSettings);
            }
        });
    }

    private void showSMTPSettingWindow(final SMTPSettings settings) {
        final SMTPSettingsFieldSet set = new SMTPSettingsFieldSet(true);
        set.setBorders(false);
        set.initData(settings);
        confirmDialogSmtpSetting = new ConfirmDialog(set, true) {
            @Override
            public void doOk() {
                // A null initial value means no settings existed yet, so the form adds them;
                // otherwise it updates them.
                if (settings == null) {
                    SMTPSettings v = set.getSMTPSettings();
                    // A null from getSMTPSettings stops the submit and leaves the dialog open with
                    // nothing sent.
                    if (v == null) return;

                    ServiceProvider.getInstance().getMainService().addSMTPSettings(v, new AsyncCallback<SMTPSettings>() {
                        public void onFailure(Throwable throwable) {
                            AppGlobal.handleRequestException(throwable);
                        }

                        public void onSuccess(SMTPSettings smtpSettings) {
                            // Adding closes the dialog only when a non-null record comes back; a
                            // null reply keeps it open with an alert.
                            if (smtpSettings != null) {
                                confirmDialogSmtpSetting.setVisible(false);
                                AppGlobal.info(AppGlobal.getAppConstants().smtpAddSucceed());
                            }
                            else {
                                AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
                            }
                        }
                    });
                }
                else {
                    SMTPSettings v = set.getSMTPSettings();
                    if (v == null) return;

                    ServiceProvider.getInstance().getMainService().updateSMTPSettings(v, new AsyncCallback<String>() {
                        public void onFailure(Throwable throwable) {
                            AppGlobal.handleRequestException(throwable);
                        }

                        public void onSuccess(String s) {
                            // Updating closes the dialog whatever string comes back, then reports
                            // success only for "succeed" and alerts otherwise.
                            confirmDialogSmtpSetting.setVisible(false);
                            if ("succeed".equals(s)) {
                                AppGlobal.info(AppGlobal.getAppConstants().updateSucceed());
                            }
                            else {
                                AppGlobal.alert(AppGlobal.getAppConstants().updateSmtpFailed());
                            }
                        }
                    });
                }
            }
        };
        confirmDialogSmtpSetting.setHeading(AppGlobal.getAppConstants().smtpSettings());
        confirmDialogSmtpSetting.setLayout(new FitLayout());
        confirmDialogSmtpSetting.setAutoSize(false);
        confirmDialogSmtpSetting.setSize(350, 300);
        confirmDialogSmtpSetting.show();
    }

    private void changePassword() {
        final ChangePasswordPanel p = new ChangePasswordPanel() {
            @Override
            protected void changePasswordCallback(String ckValue) {
                // The cookie value handed back by the panel is stored before the dialog closes and
                // the success message appears.
                AppCookie.setCookie(ckValue);
                confirmDialogChangePassword.setVisible(false);
                AppGlobal.info(AppGlobal.getAppConstants().changePasswordSucceed());
            }
        };
        p.setHeaderVisible(false);
        p.setBorders(false);
        p.setBodyBorder(false);
        p.setLabelWidth(120);
        p.setFieldWidth(140);
        
        confirmDialogChangePassword = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
                // Submission is left to the panel; the dialog closes only when
                // changePasswordCallback runs.
                p.doSubmit();
            }
        };
        confirmDialogChangePassword.setHeading(AppGlobal.getAppConstants().changePassword());
        confirmDialogChangePassword.setLayout(new FitLayout());
        confirmDialogChangePassword.setAutoSize(false);
        confirmDialogChangePassword.setSize(328, 182);
        confirmDialogChangePassword.show();
    }

    @SuppressWarnings("unchecked")
	private void manageUsers() {
        final RootCustomerUserPanel p = new RootCustomerUserPanel();
        // The cast requires the user panel's bottom component to be a PagingToolBar.
        PagingToolBar toolbar = (PagingToolBar) p.getBottomComponent();
        Button btn = new Button(AppGlobal.getAppConstants().txtAddUser(),
                        new SelectionListener<ButtonEvent>(){
                            public void componentSelected(ButtonEvent buttonEvent) {
                                addUser(p);
                            }
                        });
        btn.setIconStyle("icon-btn-add-user");
        // Both inserts go before the last two toolbar items: with 12 items the separator goes to
        // index 10, the count becomes 13, and the button goes to index 11, right after the
        // separator.
        toolbar.insert(new SeparatorToolItem(), toolbar.getItemCount()-2);
        toolbar.insert(btn, toolbar.getItemCount()-2);
        // doOk is empty and the OK button is hidden, so this dialog only lists users and hosts the
        // add button.
        ConfirmDialog d = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
            }
        };
        d.hideOkButton();
        d.setHeading(AppGlobal.getAppConstants().rootUserManagement());
        d.setLayout(new FitLayout());
        d.setAutoSize(false);
        d.setSize(860, 460);
        d.setMaximizable(true);
        d.show();
    }

    private void addUser(final RootCustomerUserPanel rootCustomerUserPanel) {
        final RootUserPanel p = new RootUserPanel() {
            @Override
            public void submitCallback(User user) {
                ((PagingToolBar) rootCustomerUserPanel.getBottomComponent()).refresh();
                confirmDialogAddUser.setVisible(false);
            }

            @Override
            public User getUser() {
                User user = super.getUser();
                // Every user made here gets customer ID 0L; a null user is returned unchanged.
                if (user != null) user.setCustomerID(0L);
                return user;
            }
        };
        // Kept in a field so submitCallback above can hide it after a successful submit.
        confirmDialogAddUser = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
                p.doSubmit();
            }
        };
        confirmDialogAddUser.setHeading(AppGlobal.getAppConstants().txtAddUser());
        confirmDialogAddUser.setWidth(700);
        confirmDialogAddUser.show();
    }

    private void configWebServer(Site site) {
        final SitePanel p = new SitePanel(site) {
            @Override
            protected void submitCallback() {
                // The dialog closes only from this callback, so the panel decides when the submit
                // has succeeded.
                confirmDialogWebServer.setVisible(false);
            }
        };
        confirmDialogWebServer = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
                // Submission and any error handling are left to the panel.
                p.doSubmit();
            }
        };
        confirmDialogWebServer.setHeading(AppGlobal.getAppConstants().webServerInfo());
        confirmDialogWebServer.setLayout(new FitLayout());
        confirmDialogWebServer.setAutoSize(false);
        confirmDialogWebServer.setSize(410, 140);
        confirmDialogWebServer.show();
    }

}
