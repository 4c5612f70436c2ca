/*
 * Builds the manage tab as two panels of icon links, personal settings above global settings, and
 * opens a modal dialog for each click type received in linkClickHandler. Each dialog is built
 * fresh on every click. Several dialogs are kept in fields so that server callbacks, anonymous
 * panels or the callback classes in this package can hide them later. Server work goes through the
 * main service, and every failure callback here goes to the shared request-error handler. The
 * dialog field is shared by the session-timeout and logo/title flows, so it refers to whichever of
 * those was opened last.
 */
package com.fentenia.web.client.mgr;

import com.common.client.data.SMTPSettings;
import com.common.client.data.Site;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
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
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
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
import com.fentenia.web.client.customer.SMTPSettingsFieldSet;
import com.fentenia.web.client.customer.UserAdmissionPanel;

public class TabManage extends TabPreferenceBase{
	/**
	 * Package-visible so SessionTimeoutCallback can hide it after a successful save; reassigned
	 * each time either of its dialogs opens.
	 */
	ConfirmDialog dialog;
	/**
	 * Package-visible so SmtpAddCallback and SmtpUpdateCallback can close the SMTP dialog;
	 * replaced on every opening.
	 */
	ConfirmDialog confirmDialogSmtpSetting;
	/**
	 * These are assigned just before show and read back by the panels' own callbacks to close
	 * their dialogs, which is why they are fields rather than locals.
	 */
	private ConfirmDialog confirmDialogChangePassword;
	private ConfirmDialog confirmDialogAddUser;
	private ConfirmDialog confirmDialogWebServer;
	
	public TabManage(){
		this.addStyleName("manage-panel");
		this.setBorders(false);
		this.setScrollMode(Scroll.AUTO);
		
		// The order of these adds decides the vertical order, and AUTO scroll lets the tab scroll
		// when the two panels outgrow it.
		this.add(createPersonalSettingsPanel());
		this.add(createGlobalSettingsPanel());
	}
	
	private ContentPanel createPersonalSettingsPanel(){
		ContentPanel panel = new ContentPanel();
		panel.setStyleName("pref-panel-item");
		// The 20px bottom margin separates this panel from the global panel added after it.
		panel.setStyleAttribute("margin", "0px 0px 20px 0px");
		panel.setWidth(860);
		
		TableLayout layout = new TableLayout(3);
		layout.setWidth("98%");
		layout.setCellSpacing(20);
		layout.setCellHorizontalAlign(HorizontalAlignment.CENTER);
		layout.setCellVerticalAlign(VerticalAlignment.MIDDLE);
		panel.setLayout(layout);
		
		panel.setHeading(AppGlobal.getAppConstants().personalSettings());
		addIconLink(panel, 11);
		TableData tdLast = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
		// The single icon link is followed by two blank cells in the three-column table.
		panel.add(new Html("<div>&nbsp;</div>"), tdLast);
		panel.add(new Html("<div>&nbsp;</div>"), tdLast);
		
		return panel;
	}
	
	private ContentPanel createGlobalSettingsPanel(){
		ContentPanel panel = new ContentPanel();
		panel.setStyleName("pref-panel-item");
		panel.setWidth(860);
		
		TableLayout layout = new TableLayout(3);
		layout.setWidth("98%");
		layout.setCellSpacing(20);
		layout.setCellHorizontalAlign(HorizontalAlignment.CENTER);
		layout.setCellVerticalAlign(VerticalAlignment.MIDDLE);
		panel.setLayout(layout);
		
		panel.setHeading(AppGlobal.getAppConstants().globalSettings());
		addIconLink(panel, 24);
		addIconLink(panel, 20);
		addIconLink(panel, 10);
		addIconLink(panel, 12);
		addIconLink(panel, 13);
		// Only the notification cell is given the 30% width; the icon links above are placed by
		// addIconLink.
		TableData tdFirst = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
		tdFirst.setWidth("30%");
		panel.add(createNotificationWidget(), tdFirst);
		
		return panel;
	}
	
	private Widget createNotificationWidget(){
		final String path = "img/hd/notification.png";
		// Anonymous FlowLabel that reacts to clicks only: every other event type falls to the
		// default branch and is dropped without calling the superclass handler.
		FlowLabel label = new FlowLabel(path, AppGlobal.getAppConstants().notification()){
			@Override
			public void onBrowserEvent(Event event) {
				switch (DOM.eventGetType(event)) {
				case Event.ONCLICK: {
					showNotificationDialog();
					break;
				}
				default:
					break;
				}
			}
			
			private void showNotificationDialog(){
				// A new panel and dialog are built on every click, so nothing from an earlier
				// opening is kept; the panel is passed both as content and as the third dialog
				// argument.
				SubEmailSettingPanel panel = new SubEmailSettingPanel();
				ConfirmDialog dialog = new ConfirmDialog(panel, true, panel);
				dialog.setHeading(AppGlobal.getAppConstants().notification());
				dialog.show();
			}
		};
		
		return label;
	}
	
	@Override
	protected void linkClickHandler(int clickType){
		// Each click type opens its own dialog; a type not listed here does nothing.
		switch(clickType){
		case 24:
			// The customer panel gets a null argument, and the ok override is empty, so the dialog
			// itself sends nothing.
			UserAdmissionPanel uap = new UserAdmissionPanel(null);
			ConfirmDialog customerDlg = new ConfirmDialog(uap, true, uap){
				@Override
				protected void ok(){
				}
			};
			customerDlg.setHeading(AppGlobal.getAppConstants().customerSettings());
			customerDlg.show();
			break;
		case 20:
			showLogoTitleDialog();
			break;
		case 10://SMTP Settings
			// The SMTP dialog opens only after the current settings come back from the server.
			loadSmtpSettings();
			break;
		case 11://Change password
			showChangePasswordDialog();
			break;
		case 12:
			showRootCustomerUserDialog();
			break;
		case 13:
			// The site comes from the startup data held by HelpDesk, not from a fresh server call.
			Site site = HelpDesk.getInitialData().site;
			showWebServerDialog(site);
			break;
		case 14:
			// The current timeout is fetched first; a null reply becomes -1, which
			// showSessionTimeoutDialog treats as no value set.
			ServiceProvider.getInstance().getMainService().getSessionTimeout(new AsyncCallback<Integer>(){

				@Override
				public void onFailure(Throwable caught) {
					AppGlobal.handleRequestException(caught);
				}

				@Override
				public void onSuccess(Integer result) {
					showSessionTimeoutDialog(result == null ? -1 : result);
				}
				
			});
			
			break;
		}
	}
	
	/**
	 * Timeout is in minutes, as the field label says, or -1 when the server returned null.
	 */
	private void showSessionTimeoutDialog(int timeout){
		FormPanel form = new FormPanel();
		form.setHeaderVisible(false);
		
		form.setLabelWidth(120);
		form.setFieldWidth(50);
		
		final NumberField tfTimeout = new NumberField();
		tfTimeout.setFieldLabel(AppGlobal.getAppConstants().timeout() + "(" + AppGlobal.getAppConstants().minutes() + ")");
		// The Integer editor keeps whole numbers, and with a minimum of 1 and no blanks the field
		// accepts only positive values.
		tfTimeout.setPropertyEditorType(Integer.class);
		tfTimeout.setMinValue(1);
		tfTimeout.setAllowBlank(false);
		// Example: a null reply arrives as -1, so the field starts at 30; a reply of 45 shows 45.
		tfTimeout.setValue(timeout == -1 ? 30 : timeout);
		
		form.add(tfTimeout);
		form.addText(AppGlobal.getAppConstants().settingsTakeEffectSignInAgain());
		
		dialog = new ConfirmDialog(form, true, tfTimeout){
			@Override
			protected void ok(){
				int timeout = Integer.parseInt(tfTimeout.getValue().toString());
				// The dialog is not closed here; SessionTimeoutCallback hides it later, and only
				// on a "succeed" reply.
				ServiceProvider.getInstance().getMainService().setSessionTimeout(timeout, new SessionTimeoutCallback(TabManage.this));
			}
		};
		dialog.setHeading(AppGlobal.getAppConstants().timeoutOfSession());
		// Auto sizing is off so the fixed 300x130 size and the fit layout take effect.
		dialog.setAutoSize(false);
		dialog.setLayout(new FitLayout());
		dialog.setSize(300, 130);
		dialog.show();
	}
	
	private void showLogoTitleDialog(){
		final SettingsLogoTitlePanel panel = new SettingsLogoTitlePanel();
		dialog = new ConfirmDialog(panel, true, panel){
			@Override
			protected void ok(){
				// Nothing is sent unless the panel validates, and the dialog then stays open.
				if(panel.validate()){
					// The same session code is captured for both branding calls below.
					final String code = ServiceProvider.getSessionCode();
					ServiceProvider.getInstance().getMainService().setBrandingSettings(code, panel.getSettings(), new AsyncCallback<Boolean>(){

						@Override
						public void onFailure(Throwable caught) {
							AppGlobal.handleRequestException(caught);
						}

						@Override
						public void onSuccess(Boolean result) {
							// On success the dialog closes and a second call saves name and
							// heading. That call is not awaited: the layout update and success
							// notice below run before its reply.
							if(result == true){
								dialog.setVisible(false);
								SiteSettings branding = new SiteSettings();
								branding.setBrandName(panel.getCompanyName());
								branding.setSiteHeading(panel.getHeading());
								ServiceProvider.getInstance().getMainService().writeBranding(code, branding, new AsyncCallback<Boolean>(){
									@Override
									public void onFailure(Throwable caught) {
										AppGlobal.handleRequestException(caught);
									}

									@Override
									public void onSuccess(Boolean result) {
										// A false reply here only alerts, because the dialog is
										// already closed and the layout already updated.
										if(!result){
											AppGlobal.alert(AppGlobal.getAppConstants().logoNotSet());
										}
									}
									
								});
								//update the settings application-level
								BrandingInfo bi = HelpDesk.getInitialData().brandingInfo;
								// With no startup branding info, a new object is made with
								// branding switched off; heading and company are then copied in
								// from the panel.
								if(bi == null){
									bi = new BrandingInfo();
									bi.setBranding(false);
								}
								bi.setTitle(panel.getHeading());
								bi.setCompany(panel.getCompanyName());
								// The logo height is fixed at 55px whatever the panel holds.
								bi.setLogoHeight("55px");
								HelpDesk.getLayout().setBrandingInfo(bi);
								AppGlobal.info(AppGlobal.getAppConstants().addSucceed());
							}else{
								// A false reply keeps the dialog open and shows a warning.
								AppGlobal.warning(AppGlobal.getAppConstants().addFailed());
							}
						}
						
					});
				}
			}
		};
		
		dialog.setHeading(AppGlobal.getAppConstants().txtLogoTitle());
		dialog.setAutoSize(false);
		dialog.setLayout(new FitLayout());
		dialog.setSize(410, 390);
		dialog.show();
	}
	
	private void loadSmtpSettings(){
    	ServiceProvider.getInstance().getMainService().getSMTPSettings(new AsyncCallback<SMTPSettings>(){

			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			@Override
			public void onSuccess(SMTPSettings result) {
				// The result may be null; it is passed on unchanged, and its nullness later
				// decides between add and update.
				showSmtpSettingsDialog(result);
			}
    		
    	});
	}
	
	private void showSmtpSettingsDialog(final SMTPSettings smtpSettings){
		SMTPSettingsFieldSet fs = new SMTPSettingsFieldSet(true);
		fs.setBorders(false);
		fs.initData(smtpSettings);
		// The loaded settings stay in this closure; when OK is pressed, their nullness picks add
		// or update.
		confirmDialogSmtpSetting = new ConfirmDialog(fs, true, smtpSettings, fs){
			@Override
			protected void ok(){
				if(validate()){
					SMTPSettings smtps = getItem();
					// A null item stops the save silently and leaves the dialog open.
					if(smtps == null){
						return ;
					}
					if(smtpSettings == null){
						// Example: on first setup the load returns null, so OK calls
						// addSMTPSettings; once settings exist, the same dialog calls
						// updateSMTPSettings.
						ServiceProvider.getInstance().getMainService().addSMTPSettings(smtps, new SmtpAddCallback(TabManage.this));
					}else{//update settings
						ServiceProvider.getInstance().getMainService().updateSMTPSettings(smtps, new SmtpUpdateCallback(TabManage.this));
					}
				}
			}
		};
		confirmDialogSmtpSetting.setHeading(AppGlobal.getAppConstants().smtpSettings());
		confirmDialogSmtpSetting.setLayout(new FitLayout());
		confirmDialogSmtpSetting.setAutoSize(false);
		confirmDialogSmtpSetting.setSize(350, 260);
		confirmDialogSmtpSetting.show();
	}
	
	private void showChangePasswordDialog(){
		ChangePasswordPanel cp = new ChangePasswordPanel(){
			@Override
			protected void changePasswordCallback(String cookie){
				AppCookie.setCookie(cookie);
				confirmDialogChangePassword.setVisible(false);
				AppGlobal.info(AppGlobal.getAppConstants().changePasswordSucceed());
			}
		};
		cp.setHeaderVisible(false);
		cp.setBorders(false);
		cp.setBodyBorder(false);
		cp.setLabelWidth(120);
		cp.setFieldWidth(140);

		confirmDialogChangePassword = new ConfirmDialog(cp, true, cp){
			@Override
			protected void ok(){
			}
		};
		confirmDialogChangePassword.setHeading(AppGlobal.getAppConstants().changePassword());
		confirmDialogChangePassword.setLayout(new FitLayout());
		confirmDialogChangePassword.setAutoSize(false);
		confirmDialogChangePassword.setSize(328, 182);
		confirmDialogChangePassword.show();
	}
	
	private void showRootCustomerUserDialog(){
		final RootCustomerUserPanel panel = new RootCustomerUserPanel();
		// The cast assumes the panel's bottom component is a PagingToolBar; anything else throws
		// ClassCastException.
		PagingToolBar bottom = (PagingToolBar)panel.getBottomComponent();
		Button btAddUser = new Button(AppGlobal.getAppConstants().txtAddUser(), 
				new SelectionListener<ButtonEvent>(){
					@Override
					public void componentSelected(ButtonEvent ce) {
						showAddUserDialog(panel);
					}
		});
		btAddUser.setIconStyle("icon-btn-add-user");
		// Example: with 10 items the separator goes in at index 8; the count is then 11, so the
		// button goes in at 9. The separator sits just before the button, and both sit ahead of
		// the last two existing items.
		bottom.insert(new SeparatorToolItem(), bottom.getItemCount()-2);
		bottom.insert(btAddUser, bottom.getItemCount()-2);
		
		ConfirmDialog dlg = new ConfirmDialog(panel, true){
			@Override
			protected void ok(){
			}
		};
		// The two-argument dialog with its OK button hidden only hosts the user list; the panel
		// and the added button do the work.
		dlg.hideOkButton();
		dlg.setHeading(AppGlobal.getAppConstants().rootUserManagement());
		dlg.setLayout(new FitLayout());
		dlg.setAutoSize(false);
		dlg.setSize(860, 460);
		dlg.setMaximizable(true);
		dlg.show();
	}
	
	private void showAddUserDialog(final RootCustomerUserPanel panel){
		RootUserPanel addUserPanel = new RootUserPanel(){
			@Override
			public void submitCallback(User user){
				// After a user is saved, the list's paging toolbar reloads before the add dialog
				// is hidden.
				PagingToolBar bottom = (PagingToolBar)panel.getBottomComponent();
				bottom.refresh();
				confirmDialogAddUser.setVisible(false);
			}
			
			@Override
			public User getUser(){
				User user = super.getUser();
				if(user != null){
					// Every user built by this panel gets customer ID 0, while a null user passes
					// through untouched.
					user.setCustomerID(0L);
				}
				return user;
			}
		};
		confirmDialogAddUser = new ConfirmDialog(addUserPanel, true, addUserPanel){
			@Override
			protected void ok(){
			}
		};
		confirmDialogAddUser.setHeading(AppGlobal.getAppConstants().txtAddUser());
		confirmDialogAddUser.setWidth(700);
		confirmDialogAddUser.show();
	}
	
	private void showWebServerDialog(Site siteBean){
		final SitePanel panel = new SitePanel(siteBean){
			@Override
			protected void submitCallback(){
				// Closing on submit is left to this panel callback, because the dialog's ok below
				// is empty.
				confirmDialogWebServer.setVisible(false);
			}
		};
		confirmDialogWebServer = new ConfirmDialog(panel, true, panel){
			@Override
			protected void ok(){
			}
		};
		confirmDialogWebServer.setHeading(AppGlobal.getAppConstants().webServerInfo());
		confirmDialogWebServer.setLayout(new FitLayout());
		confirmDialogWebServer.setAutoSize(false);
		confirmDialogWebServer.setSize(410, 140);
		confirmDialogWebServer.show();
	}
}
