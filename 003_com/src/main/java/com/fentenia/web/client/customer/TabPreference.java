/*
 * Builds the preferences screen as two icon grids, one for personal settings and one for global
 * settings, and opens a settings dialog for whichever entry the user picks. Most entries are added
 * through addIconLink with an integer type code, and linkClickHandler turns that code into a panel
 * and a dialog size; a few codes first load data from a server service and then build their own
 * dialog in a helper. The dialog field is shared: linkClickHandler and several helpers overwrite
 * it, and the panel close callbacks read the field when they fire, so they act on whichever dialog
 * was assigned last. SMTP settings use the separate smtpDialog field, while the plugin, email
 * parser, ticket rules, export, import and notification dialogs are held in locals.
 */
package com.fentenia.web.client.customer;

import java.util.Date;

import com.common.client.data.SMTPSettings;
import com.common.client.data.Site;
import com.common.client.ui.AppCallback;
import com.common.client.ui.ClientState;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FileUploadField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.FormPanel.Encoding;
import com.extjs.gxt.ui.client.widget.form.FormPanel.Method;
import com.extjs.gxt.ui.client.widget.form.HiddenField;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.NotificationRules;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.AddAnnouncementPanel;
import com.fentenia.web.client.comm.AnnouncementPanel;
import com.fentenia.web.client.comm.CannedReplyPanel;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.HolidayPanel;
import com.fentenia.web.client.comm.LabelManagePanel;
import com.fentenia.web.client.comm.ManageTicketTemplatePanel;
import com.fentenia.web.client.comm.ManageTicketViewPanel;
import com.fentenia.web.client.comm.OrganizationPanel;
import com.fentenia.web.client.comm.PrefPanel;
import com.fentenia.web.client.comm.ProfilePanel;
import com.fentenia.web.client.comm.ReplyEmailPanel;
import com.fentenia.web.client.comm.SitePanel;
import com.fentenia.web.client.comm.TabPreferenceBase;
import com.fentenia.web.client.comm.WorkTimePanel;
import com.fentenia.web.client.tech.CategoryPanel;
import com.fentenia.web.client.tech.CustomAttributePanel;
import com.fentenia.web.client.tech.GroupPanel;
import com.fentenia.web.client.tech.PersonalSettingsPanel;
import com.vellelor.web.shared.Announcement;

public class TabPreference extends TabPreferenceBase
{	
	/**
	 * Holds the dialog most recently created by linkClickHandler or by the session-timeout,
	 * welcome-page and web-server helpers; anonymous callbacks read this field when they run
	 * rather than capturing a copy.
	 */
	private ConfirmDialog dialog;
	/**
	 * Kept apart from dialog, so reassigning dialog while an SMTP request is pending does not
	 * change which window the SMTP callbacks close.
	 */
	private ConfirmDialog smtpDialog;
	
	/**
	 * Personal settings are added before global settings, so they appear in that vertical order
	 * inside the auto-scrolling panel.
	 */
	public TabPreference() 
	{
		setStyleName("preference-panel");
		setStyleAttribute("padding", "20px");
		setScrollMode(Scroll.AUTO);
		add(createPersonalSettingsPanel());
		add(createGlobalSettingsPanel());
	}
	
	/**
	 * The type codes here match those passed to addIconLink in the two create methods. Codes that
	 * set w get the dialog built at the end of this method, while 10, 13, 14, 18 and 27 hand off
	 * to helpers and leave w null. A code with no case, such as 1 or 8, also leaves w null and
	 * shows nothing.
	 */
	@Override
	protected void linkClickHandler(int type) 
	{
		// Default size, kept by the cases that set no size of their own (0, 5, 6, 100); case 7
		// changes only the width, so it opens at 530 by 520.
		int width = 660, height = 520;
		boolean isMaxziable = false;
		
		// Created on every call, even for codes that never show it, replacing whatever the field
		// held before; the panel overrides below close it through the field.
		dialog = new ConfirmDialog(true) {
			@Override
			protected void doOk() {
			}			
		};
		
		LayoutContainer w = null;
		
		switch(type) {
		case 0:
			w = new PersonalSettingsPanel() {
				@Override
				protected void applyCallback() {
					dialog.setVisible(false);
				}				
			};
			break;
			
		case 2:
			w = new PrefGlobalGeneralPanel() {
				@Override
				protected void applyCallback() {
					dialog.setVisible(false);
				}				
			};
			width = 650;
			height = 550;
			break;
		case 3:
			w = new GroupPanel();
			width = 400;
			height = 380;
			break;
			
		case 4:
			w = new PrefPermissionPanel() {
				@Override
				protected void applyCallback() {
					dialog.setVisible(false);
				}				
			};
			width = 410;
			height = 320;
			break;
			
		case 5:
			w = new CustomAttributePanel();
			break;
			
		case 6:
			w = new CategoryPanel();
			break;
			
		case 7:
			w = new SupportEmailSettingPanel();
			width = 530;
			break;
			
		case 9:
			w = new LabelManagePanel();
			width = 700;
			height = 460;
			break;
			
		case 10:
			// SMTP settings are fetched first; the dialog is built in showSmtpSettingsDialog once
			// the reply arrives.
			loadSmtpSettings();
			break;
			
		case 13: {
			// The dialog needs the site record, so it is opened from the success callback;
			// failures go to the shared request-exception handler and open nothing.
			ServiceProvider.getInstance().getLoginService().getSite(new AsyncCallback<Site>() {
				public void onFailure(Throwable caught) {
					AppGlobal.handleRequestException(caught);
				}
				public void onSuccess(Site site) {
					showWebServerInfo(site);
				}});			
			break;
		}
		
		case 14: {
			ServiceProvider.getInstance().getMainService().getSessionTimeout(new AsyncCallback<Integer>() {
				public void onFailure(Throwable exception) {
					AppGlobal.handleRequestException(exception);					
				}

				public void onSuccess(Integer result) {
					// A null timeout becomes -1, which showSessionTimeoutDialog turns into its
					// default of 30 minutes.
					showSessionTimeoutDialog(result == null ? -1 : result);
				}});
			break;
		}

		case 15:
			w = new CannedReplyPanel();
			width = 528;
			height = 410;
			break;
			
		case 16:
			w = new WorkTimePanel() {
				@Override
				protected void submitCallback() {
					dialog.setVisible(false);
				}				
			};
			width = 544;
			height = 560;
			break;
			
		case 17:
			w = new HolidayPanel();
			width = 538;
			height = 410;
			break;
			
		case 18: {
			// The string is used as the heading of the notification dialog.
			showNotificationRules("Notification");
			break;
		}
		
		case 19:
			// This panel receives the dialog itself rather than overriding a close callback.
			w = new SLARulesPanel(dialog);
			width = 650;
			height = 460;
			break;
			
		case 20:
			w = new PrefSitePanel() {
				@Override
				protected void applyCallback() {
					// Unlike the other overrides, the site panel runs its parent's applyCallback
					// before hiding the dialog.
					super.applyCallback();
					dialog.setVisible(false);
				}				
			};
			width = 510;
			height = 380;
			break;
			
		case 21:
			w = new OrganizationPanel();
			width = 680;
			height = 520;
			break;
			
		case 22:
			w = new ManageTicketTemplatePanel();
			width = 680;
			height = 560;
			break;
			
		case 23:
			w = new ManageTicketViewPanel();
			width = 680;
			height = 560;
			break;
		
		case 24:
			w = new CustomerSettingsPanel(AppGlobal.getCustomer()) {
				@Override
				protected void submitCallback() {
					dialog.setVisible(false);
				}				
			};
			width = 680;
			height = 560;
			break;
			
		case 25:
			w = new ReplyEmailPanel();
			width = 680;
			height = 560;
			// Only this case allows maximizing; every other case leaves isMaxziable false.
			isMaxziable = true;
			break;
			
		case 26:
			w = new AnnouncementPanel();
			width = 680;
			height = 560;
			break;
			
		case 27:
			showWelcomePageConfig();
			break;
			
		case 28:
			w = new SsoPanel() {
				@Override
				protected void applyCallback() {
					dialog.hide();
				}				
			};
			width = 438;
			height = 600;
			break;
			
		case 29: {
			w = new HomeConfigPanel() {
				@Override
				public void applyCallback() {
					dialog.hide();					
				}				
			};
			width = 550;
			height = 500;
			break;
		}
		
		case 30:
			w = new EventLogPanel();
			width = 680;
			height = 560;
			break;
			
		case 100: {
			w = new ProfilePanel(AppGlobal.getCurrentUser());
			break;
		}
		}
		
		if(w != null) 
		{
			dialog.setWidget(w);
			// The OK button stays only for PrefPanel, WorkTimePanel and CustomerSettingsPanel
			// instances; every other panel is shown with OK hidden, as this dialog's doOk is
			// empty.
			if(!(w instanceof PrefPanel) &&
			   !(w instanceof WorkTimePanel) &&
			   !(w instanceof CustomerSettingsPanel)) {
				dialog.hideOkButton();
			}
			dialog.setAutoSize(false);
			dialog.setSize(width, height);
			dialog.setMaximizable(isMaxziable);
			dialog.setLayout(new FitLayout());
			// The heading comes from the inherited getTextByType for the same code.
			dialog.setHeading(getTextByType(type));
			dialog.show();
		}
	}
	

	/**
	 * A value of -1 prefills 30 minutes; any other value is shown as given, so 45 stays 45. The
	 * field rejects blanks and values below 1.
	 */
	private void showSessionTimeoutDialog(int value) {
		
		FormPanel form = new FormPanel();
		form.setHeaderVisible(false);
		form.setLabelWidth(120);
		form.setFieldWidth(50);
		final NumberField sto = new NumberField();
		sto.setFieldLabel(AppGlobal.getAppConstants().timeout() + "(" + AppGlobal.getAppConstants().minutes() + ")"); 
		sto.setPropertyEditorType(Integer.class);
		sto.setMinValue(1);
		sto.setAllowBlank(false);
		sto.setValue(value == -1 ? 30 : value);
		form.add(sto);
		form.addText(AppGlobal.getAppConstants().settingsTakeEffectSignInAgain());
		// Assigned to the shared field, so the success callback closes this dialog unless another
		// one has replaced it in the meantime.
		dialog = new ConfirmDialog(form, true) {
			@Override
			protected void doOk() {
				// An invalid entry leaves the dialog open and sends no request.
				if(!sto.validate())
					return;
				int value = sto.getValue().intValue();
				ServiceProvider.getInstance().getMainService().setSessionTimeout(value, new AsyncCallback<String>() {
					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);
					}
					public void onSuccess(String result) {
						// Only the exact reply "succeed" closes the dialog; any other reply leaves
						// it open with no message.
						if("succeed".equals(result))
							dialog.setVisible(false);
					}
				});
			}
		};

		dialog.setHeading(AppGlobal.getAppConstants().timeoutOfSession());
		dialog.setAutoSize(false);
		dialog.setLayout(new FitLayout());
		dialog.setSize(300, 130);
		dialog.show();
	}
	
	/**
	 * OK submits the announcement form, and the form's submitCallback then hides the dialog held
	 * in the field.
	 */
	private void showWelcomePageConfig()
	{
		final AddAnnouncementPanel form = new AddAnnouncementPanel(null, true) {
			@Override
			protected void submitCallback(Announcement an) {
				dialog.hide();
			}			
		};
		
		dialog = new ConfirmDialog(form, true) {
			@Override
			protected void doOk() {
				form.submit();
			}
		};
		dialog.setHeading("Configure Welcome Page");
		dialog.setWidth(580);
		dialog.setHeight(480);
		dialog.setLayout(new FitLayout());
		dialog.setMaximizable(true);
		dialog.setScrollMode(Scroll.AUTO);
		dialog.show();
	}
	
	/**
	 * Built from the site loaded in case 13; OK submits the SitePanel, whose submitCallback hides
	 * the dialog through the field.
	 */
	private void showWebServerInfo(Site site)
	{
		final SitePanel sp = new SitePanel(site) {

			@Override
			protected void submitCallback() {
				dialog.setVisible(false);
			}
			
		};
		
		dialog = new ConfirmDialog(sp, true) {
			@Override
			protected void doOk() {
				sp.submit();
			}
		};
		dialog.setHeading(AppGlobal.getAppConstants().webServerInfo());
		dialog.setLayout(new FitLayout());
		dialog.setAutoSize(false);
		dialog.setSize(410, 140);
		dialog.show();
	}
	
	/**
	 * A failed load is reported through the shared handler and no dialog opens.
	 */
	private void loadSmtpSettings()
	{
		ServiceProvider.getInstance().getMainService()
					   .getSMTPSettings(new AsyncCallback<SMTPSettings>(){

			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			@Override
			public void onSuccess(SMTPSettings result) {
				showSmtpSettingsDialog(result);
			}});
	}
	
	/**
	 * st is the server's current settings and may be null; the form is prefilled from it, and on
	 * OK a null st sends an add request while a non-null one sends an update.
	 */
	private void showSmtpSettingsDialog(final SMTPSettings st)
	{
		final SMTPSettingsFieldSet form = new SMTPSettingsFieldSet(true);
		form.setBorders(false);
		form.initData(st);
		
		smtpDialog = new ConfirmDialog(form, true) {
			@Override
			protected void doOk() {
				SMTPSettings data = form.getFormData();
				if(null == st)
				{
					ServiceProvider.getInstance().getMainService()
								   .addSMTPSettings(data, new AsyncCallback<SMTPSettings>(){
		
						@Override
						public void onFailure(Throwable caught) {
							AppGlobal.handleRequestException(caught);
						}
	
						@Override
						public void onSuccess(SMTPSettings result) {
							// A null reply counts as a failed add: the dialog stays open and an
							// alert is shown.
							if(result != null)
							{
								smtpDialog.setVisible(false);
								AppGlobal.info(AppGlobal.getAppConstants().smtpAddSucceed());
							}
							else
							{
								AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
							}
						}});
				}
				else
				{
					ServiceProvider.getInstance().getMainService()
								   .updateSMTPSettings(data, new AsyncCallback<String>(){

						@Override
						public void onFailure(Throwable caught) {
							AppGlobal.handleRequestException(caught);
						}
	
						@Override
						public void onSuccess(String result) {
							// The update dialog closes before the reply is checked, so a reply
							// other than "succeed" closes it and then shows the failure alert.
							smtpDialog.setVisible(false);
							if("succeed".equals(result))
								AppGlobal.info(AppGlobal.getAppConstants().updateSucceed());
							else
								AppGlobal.alert(AppGlobal.getAppConstants().updateSmtpFailed());
						}});
				}
			}
			
		};
		
		smtpDialog.setHeading(AppGlobal.getAppConstants().smtpSettings());
		smtpDialog.setAutoSize(false);
		smtpDialog.setLayout(new FitLayout());
		smtpDialog.setSize(350, 260);
		smtpDialog.show();
	}
	
	/**
	 * Three-column grid; the five icons fill the first row (100, 0, 9) and two cells of the second
	 * (22, 23), in the order added.
	 */
	private ContentPanel createPersonalSettingsPanel() 
	{
		ContentPanel cp = new ContentPanel();
		cp.setStyleName("pref-panel-item");
		cp.setStyleAttribute("margin", "0px 0px 20px 0px");
		cp.setWidth(860);
		
		TableLayout tl = new TableLayout(3);
		tl.setWidth("98%");
		tl.setCellSpacing(20);
		tl.setCellHorizontalAlign(HorizontalAlignment.CENTER);
		tl.setCellVerticalAlign(VerticalAlignment.MIDDLE);
		cp.setLayout(tl);
		cp.setHeading(AppGlobal.getAppConstants().personalSettings());
		
		addIconLink(cp, 100);
		addIconLink(cp, 0);
		addIconLink(cp, 9);
		addIconLink(cp, 22);
		addIconLink(cp, 23);
		return cp;
	}
	
	/**
	 * Icon links and IconLink2 widgets share one three-column flow, so each conditional entry
	 * shifts the cell of every item added after it.
	 */
	private ContentPanel createGlobalSettingsPanel() 
	{
		ContentPanel cp = new ContentPanel();
		cp.setStyleName("pref-panel-item");
		cp.setWidth(860);
		
		TableLayout tl = new TableLayout(3);
		tl.setWidth("98%");
		tl.setCellSpacing(20);
		tl.setCellHorizontalAlign(HorizontalAlignment.CENTER);
		tl.setCellVerticalAlign(VerticalAlignment.MIDDLE);
		cp.setLayout(tl);
		cp.setHeading(AppGlobal.getAppConstants().globalSettings());
		
		// Cell layout applied only to the widgets added directly with cp.add, not to the
		// addIconLink entries.
		TableData td = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
		td.setWidth("30%");
		
		addIconLink(cp, 20);
		addIconLink(cp, 2);
		addIconLink(cp, 24);
		
		// Web server info (13) here and session timeout (14) further down are added only in the
		// standard edition.
		if(AppGlobal.getEdition().isStandard())
			addIconLink(cp, 13);
		
		addIconLink(cp, 5);
		addIconLink(cp, 6);
		addIconLink(cp, 3);
		addIconLink(cp, 21);
		addIconLink(cp, 7);
		addIconLink(cp, 25);
		
		if(AppGlobal.getEdition().isStandard())
		{
			
		}
		
		cp.add(createEmailParserWidget(), td);
		
		cp.add(createTicketRulesWidget(), td);
		
		if(AppGlobal.getEdition().isStandard())
			addIconLink(cp, 14);
		
		addIconLink(cp, 15);
		addIconLink(cp, 16);
		addIconLink(cp, 17);
		addIconLink(cp, 18);
		
		// SLA rules and the export/import pair depend on ClientState flags read when this panel is
		// built.
		if(ClientState.getInstance().slaEnabled())
			addIconLink(cp, 19);
		
		if(ClientState.getInstance().importExportEnabled())
		{
			cp.add(createExportWidget(), td);
			cp.add(createImportWidget(), td);
		}
		
		cp.add(createPluginWidget(), td);
		
		addIconLink(cp, 26);
		
		addIconLink(cp, 27);
		
		addIconLink(cp, 28);
		
		addIconLink(cp, 29);
		
		addIconLink(cp, 30);
		
		return cp;
	}
	
	private Widget createPluginWidget()
	{
		IconLink2 il = new IconLink2("img/hd/icon-feedback-widget.png", AppGlobal.getAppConstants().plugin()) {
			
			@Override
			public void handle() {
				showPluginSettings();
			}
		};
		
		return il;
	}
	
	/**
	 * Uses a local dialog, leaving the shared field untouched; OK opens a separate modal window
	 * showing the code returned by generateCode at that moment.
	 */
	private void showPluginSettings()
	{
		final PluginSettingsPanel fp = new PluginSettingsPanel();
		ConfirmDialog dialog = new ConfirmDialog(fp, true) {
			
			@Override
			public void doOk() {
				final Window w = new Window();
				w.setHeading(AppGlobal.getAppConstants().resultCode());
				w.setModal(true);
				w.setLayout(new FitLayout());
				
				VerticalPanel vp = new VerticalPanel();
				vp.setSpacing(10);
				vp.addText("<b>" + AppGlobal.getAppConstants().pluginUsage() + "</b>");
				vp.addText("<i>It's recommended to add &lt;!DOCTYPE html&gt; before &lt;html&gt; tag.</i>");
				final TextArea textArea = new TextArea();
				textArea.setReadOnly(true);
				textArea.setSize(650, 300);
				textArea.setValue(fp.generateCode());
				vp.add(textArea);
				
				w.add(vp);
				w.setSize(700, 400);
				w.setButtonAlign(HorizontalAlignment.CENTER);
				// The close label comes from a different AppGlobal class, written with its full
				// package name because the imported AppGlobal already uses that simple name.
				Button btnClose = new Button(com.allarel.web.client.AppGlobal.getConstants().close(), new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent ce) {
						w.hide();
					}
				});
				w.addButton(btnClose);
				w.show();
			}
		};
		
		UIUtils.attachHelp(dialog, "doc/helpdesk/admin/feedback_widget.html");
		
		dialog.getOkButton().setText(AppGlobal.getAppConstants().generateCode());
		dialog.setHeading(AppGlobal.getAppConstants().pluginSettings());
		dialog.setWidth(500);
		dialog.show();
	}
	
	private Widget createEmailParserWidget()
	{
		IconLink2 il = new IconLink2("img/hd/icon-link-email-parser.png", AppGlobal.getAppConstants().emailParser()) {
			
			@Override
			public void handle() {
				showEmailParserRules();
			}
		};
		
		return il;
	}
	
	/**
	 * Rules are managed inside the panel; the dialog's doOk is empty and its OK button is hidden.
	 */
	private void showEmailParserRules()
	{
		EmailParserRulesPanel p = new EmailParserRulesPanel();
		ConfirmDialog dialog = new ConfirmDialog(p, true) {
			@Override
			protected void doOk() {
			}
		};
		
		dialog.setLayout(new FitLayout());
		dialog.setHeading(AppGlobal.getAppConstants().emailParser());
		dialog.hideOkButton();
		dialog.setAutoSize(false);
		dialog.setSize(660, 520);
		dialog.show();
	}
	
	private Widget createTicketRulesWidget()
	{
		IconLink2 il = new IconLink2("img/hd/icon-link-ticket-rule.png", AppGlobal.getAppConstants().txtTicketRules()) {
			
			@Override
			public void handle() {
				showTicketRules();
			}
		};
		
		return il;
	}
	
	/**
	 * Same pattern as showEmailParserRules, with TicketRulesPanel.
	 */
	private void showTicketRules()
	{
		TicketRulesPanel p = new TicketRulesPanel();
		ConfirmDialog dialog = new ConfirmDialog(p, true) {
			@Override
			protected void doOk() {
			}
		};
		
		dialog.setLayout(new FitLayout());
		dialog.setHeading(AppGlobal.getAppConstants().txtTicketRules());
		dialog.hideOkButton();
		dialog.setAutoSize(false);
		dialog.setSize(660, 520);
		dialog.show();
	}
	
	private Widget createExportWidget()
	{
		IconLink2 il = new IconLink2("img/hd/icon-export-data.gif", AppGlobal.getAppConstants().txtExport()) {
			
			@Override
			public void handle() {
				showExportOptions();
			}
		};
		
		return il;
	}
	
	private Widget createImportWidget()
	{
		IconLink2 il = new IconLink2("img/hd/icon-import-data.png", AppGlobal.getAppConstants().txtImport()) {
			
			@Override
			public void handle() {
				showImportDialog();
			}
		};
		
		return il;
	}
	
	/**
	 * OK opens the export servlet in a new window; the query carries the form data as the export
	 * value plus the current time in milliseconds, so repeated exports use distinct URLs.
	 */
	private void showExportOptions()
	{
		final ExportOptionsPanel form = new ExportOptionsPanel();
		form.setHeaderVisible(false);
		
		ConfirmDialog dialog = new ConfirmDialog(form, true) {

			@Override
			protected void doOk() {
				String url = GWT.getHostPageBaseURL() + "ExportServlet.hd?export=" + form.getFormData() +
						"&time=" + new Date().getTime();
				com.google.gwt.user.client.Window.open(url, "Export", "");
			}			
		};
		
		dialog.setHeading(AppGlobal.getAppConstants().txtExport());
		dialog.setWidth(250);
		dialog.show();
	}
	
	/**
	 * Loads the current notification rules before building the dialog, so the panel starts from
	 * the server's rules; the callback is wrapped by AppGlobal.getAsyncCallback.
	 */
	private void showNotificationRules(final String heading)
	{
		ServiceProvider.getInstance().getTicketService().getNotificationRules(
				AppGlobal.<NotificationRules>getAsyncCallback(new AppCallback<NotificationRules>() {

			@Override
			public void onSuccess(NotificationRules rules) {
				final NotificationSettingsPanel p = new NotificationSettingsPanel(rules);
				
				ConfirmDialog dialog = new ConfirmDialog(p, true) {
					@Override
					protected void doOk() {
						// Invalid input sends nothing and keeps the dialog open.
						if(p.validate())
						{
							ServiceProvider.getInstance().getTicketService()
										   .upsertNotificationRules(p.getFormData(), 
										    new AsyncCallback<NotificationRules>() {
									
								@Override
								public void onFailure(Throwable caught) {
									AppGlobal.handleRequestException(caught);
								}
			
								@Override
								public void onSuccess(NotificationRules result) {
									// A null result means the save failed and the dialog stays
									// open; otherwise hide() closes this ConfirmDialog, the
									// enclosing instance of the callback.
									if(null == result) {
										AppGlobal.alert(AppGlobal.getAppConstants().errorNotificationRuleSavedFailed());
									} else {
										AppGlobal.notify(AppGlobal.getAppConstants().succeed());
										hide();
									}
								}});
						}
					}
				};
				
				dialog.setHeading(heading);
				dialog.setLayout(new FitLayout());
				dialog.setAutoSize(false);
				dialog.setSize(638, 500);
				dialog.show();
				p.setSrcEditMode(); 
			}}));
	}
	
	/**
	 * Uploads a .zip file to ImportServlet.hd as a multipart POST, together with an overwrite
	 * flag.
	 */
	private void showImportDialog()
	{
		final FormPanel form = new FormPanel();
		form.setHeaderVisible(false);
		form.setAction(GWT.getHostPageBaseURL() + "ImportServlet.hd");
		form.setEncoding(Encoding.MULTIPART);
		form.setMethod(Method.POST);
		
		final FileUploadField fuf = new FileUploadField();
		fuf.setFieldLabel("File");
		// The field name includes the current time in milliseconds, so each opening of the dialog
		// names the upload differently.
		fuf.setName("tickets_" + System.currentTimeMillis());
		fuf.setAccept(".zip");
		fuf.setAllowBlank(false);
		form.add(fuf);
		
		CheckBox checkbox = new CheckBox();
		checkbox.setHideLabel(true);
		checkbox.setBoxLabel("Overwrite");
		form.add(checkbox);
		
		// Mirrors the checkbox as "1" or "0" on each change; until the box is first changed this
		// field has no value set.
		final HiddenField<String> ow = new HiddenField<String>();
		ow.setName("overwrite");
		form.add(ow);
		
		checkbox.addListener(Events.Change, new Listener<FieldEvent>() {
			public void handleEvent(FieldEvent be) {
				ow.setValue(Boolean.TRUE.equals(be.getValue()) ? "1" : "0");
			}
		});
		
		final ConfirmDialog dialog = new ConfirmDialog(form, true) {
			@Override
			protected void doOk() {
				if(fuf.validate())
				{
					// Both buttons are disabled while the upload runs to block a second submit;
					// the Submit listener below hides the dialog when the form reports its result.
					getOkButton().disable();
					getCancelButton().disable();
					form.submit();
				}
			}			
		};
		
		form.addListener(Events.Submit, new Listener<FormEvent>() {
			public void handleEvent(FormEvent be) {
				dialog.hide();
			}
		});
		
		dialog.setHeading(AppGlobal.getAppConstants().txtImport());
		dialog.setWidth(350);
		dialog.setAutoHeight(true);
		dialog.show();
	}
}
