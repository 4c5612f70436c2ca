/*
 * Builds the administration preferences tab: a grid of icon links for personal settings and a grid
 * for global settings, each link opening a dialog for one area. Numbered links route through
 * linkClickHandler. It either builds a panel and shows it in the shared dialog field, or hands off
 * to a helper that fetches server data first and then builds its own dialog. Many panels close
 * themselves by hiding whatever dialog the dialog field holds when their callback fires, so
 * helpers that reassign that field keep those callbacks aimed at the dialog on screen. SMTP
 * settings use a separate smtpDialog field, while the email parser, ticket rules, export, import
 * and plugin dialogs live in local variables.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.common.client.data.Site;
import com.common.client.ui.ClientState;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style;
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
import com.extjs.gxt.ui.client.widget.form.HiddenField;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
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
	 * Dialog most recently opened by linkClickHandler or by the session timeout, welcome page and
	 * web server helpers; the panel callbacks below read this field at the moment they fire and
	 * hide whatever it holds then.
	 */
	private ConfirmDialog dialog;
	/**
	 * Held apart from dialog, so opening another preference while an SMTP call is pending does not
	 * change which dialog the SMTP result callbacks hide.
	 */
	private ConfirmDialog smtpDialog;
	
	/**
	 * The personal grid is added first and the global grid second, so they stack in that order;
	 * auto scroll lets the tab scroll when the two exceed its height.
	 */
	public TabPreference() {
		setStyleName("preference-panel");
		setStyleAttribute("padding", "20px");
		setScrollMode(Style.Scroll.AUTO);
		add(createPersonalSettingsPanel());
		add(createGlobalSettingsPanel());
	}
	
	/**
	 * Opens the dialog for the chosen link type. A new ConfirmDialog is assigned to the field on
	 * every call, before the switch. Its OK handler submits only PrefPanel, WorkTimePanel or
	 * CustomerSettingsPanel content and does nothing for other widgets. Size defaults to 660 by
	 * 520 unless a case overrides it.
	 */
	@Override
	protected void linkClickHandler(int type)
	{
		int w, h;
		w = 660;
		h = 520;
		boolean maximize = false;
		
		dialog = new ConfirmDialog(true) {
			@Override
			public void doOk() {
				Widget panel = getWidget();
				if (panel instanceof PrefPanel) {
					((PrefPanel) panel).applySettings();
				}
				else if (panel instanceof WorkTimePanel) {
					((WorkTimePanel) panel).doSubmit();
				}
				else if (panel instanceof CustomerSettingsPanel) {
					((CustomerSettingsPanel) panel).doSubmit();
				}
			}
		};
		
		// Stays null for the cases that open their own dialog (10, 13, 14, 18, 27) and for unknown
		// types, so the dialog built above is never shown for them.
		LayoutContainer p = null;
		
		switch (type)
		{
		case 100: // My Profile
			p = new ProfilePanel(AppGlobal.getCurrentUser());
			break;
		case 0: // Personal Settings
			// Hides the dialog once the panel has applied its settings; the other overridden
			// callbacks below follow the same pattern.
			p = new PersonalSettingsPanel() {
				@Override
				protected void applyCallback() {
					dialog.setVisible(false);
				}
			};
			break;
		case 2: // General
			p = new PrefGlobalGeneralPanel() {
				@Override
				protected void applyCallback() {
					dialog.setVisible(false);
				}
			};
			w = 650;
			h = 550;
			break;
		case 3: // Group
			p = new GroupPanel();
			w = 400;
			h = 380;
			break;
		case 4: // Permission
			p = new PrefPermissionPanel() {
				@Override
				protected void applyCallback() {
					dialog.setVisible(false);
				}
			};
			w = 410;
			h = 320;
			break;
		case 5: // Custom Properties
			p = new CustomAttributePanel();
			break;
		case 6: // ticket categories
			p = new CategoryPanel();
			break;
		case 7: // Support E-mail
			p = new SupportEmailSettingPanel();
			w = 530;
			break;
		
		case 9: // ticket labels
			p = new LabelManagePanel();
			w = 700;
			h = 460;
			break;
		// Fetches the current settings first; the SMTP dialog itself is built in configSmtp.
		case 10: // SMTP settings
			manageSMTPSettings();
			break;
		case 13: // Configure Web Server 
			// The site is loaded asynchronously; configWebServer then replaces the dialog field
			// with its own dialog.
			ServiceProvider.getInstance().getLoginService().getSite(new AsyncCallback<Site>() {
				public void onFailure(Throwable throwable) {
					AppGlobal.handleRequestException(throwable);
				}

				public void onSuccess(Site site) {
					configWebServer(site);
				}
			});
			break;
		case 14: // Session Timeout
			// A null timeout is passed on as -1, which configSessionTimeout shows as the default
			// of 30 minutes.
			ServiceProvider.getInstance().getMainService().getSessionTimeout(new AsyncCallback<Integer>() {
				public void onFailure(Throwable throwable) {
					AppGlobal.handleRequestException(throwable);
				}

				public void onSuccess(Integer timeout) {
					configSessionTimeout(timeout == null? -1 : timeout);
				}
			});
			break;
			
		case 15: // Canned Responses
			p = new CannedReplyPanel();
			w = 528;
			h = 410;
			break;
			
		case 16: // Work Time Settings
			p = new WorkTimePanel() {
				@Override
				protected void submitCallback() {
					dialog.setVisible(false);
				}
			};
			w = 544;
			h = 560;
			break;
			
		case 17: // Holiday Settings
			p = new HolidayPanel();
			w = 538;
			h = 410;
			break;
			
		case 18: // Notification Settings
			// The heading is passed through to NotificationRulesCallback, which opens its dialog
			// once the rules arrive.
			showNotificationSettings("Notification");
			break;
		case 19: // SLA Rules
			// This panel receives the dialog itself instead of closing it through an overridden
			// callback.
			p = new SLARulesPanel(dialog);
			w = 650;
			h = 460;
			break;
			
		case 20: // website settings
			// Runs the base callback first, then hides the dialog.
			p = new PrefSitePanel() {
				protected void applyCallback() {
					super.applyCallback();
					dialog.setVisible(false);
				}
			};
			w = 510;
			h = 380;
			break;
			
		case 21: // organization
			p = new OrganizationPanel();
			w = 680;
			h = 520;
			break;
			
		case 22: // manage ticket template
			p = new ManageTicketTemplatePanel();
			w = 680;
			h = 560;
			break;
			
		case 23: // manage ticket view
			p = new ManageTicketViewPanel();
			w = 680;
			h = 560;
			break;
			
		case 24: // customize settings for support portal
			p = new CustomerSettingsPanel(AppGlobal.getCustomer()) {
				@Override
				protected void submitCallback() {
					dialog.setVisible(false);
				}
			};
			w = 680;
			h = 560;
			break;
		case 25: //configure reply email
			p = new ReplyEmailPanel();
			w= 680;
			h=560;
			// Only this case turns on the maximize button; every other case leaves maximize false.
			maximize =true;
			break;
		case 26: // announcement
			p = new AnnouncementPanel();
			w = 680;
			h = 560;
			break;
		case 27: // welcome page
			// Builds and shows its own dialog, reassigning the field.
			createWelcomePanel();
			break;
		
		case 28: //SSO Settings 
			p = new SsoPanel() {
				@Override 
				protected void applyCallback() {
					dialog.hide();
				}
			};
			w=438; h=600;
			break;
		case 29: 
			//home config
			p = new HomeConfigPanel() {
				@Override
				public void applyCallback() {
					dialog.hide();
				}
			};
			w = 550;
			h = 500;
			break;
		case 30: // event log
			p = new EventLogPanel();
			w = 680;
			h = 560;
			break;
		default:
			break;
		}
		
		if (p != null) {
			final LayoutContainer panel = p;
			dialog.setWidget(p);
			// The OK button is kept only for the three panel types that doOk can submit; for any
			// other panel doOk would do nothing, so the button is hidden.
			if (!(p instanceof PrefPanel || p instanceof WorkTimePanel || p instanceof CustomerSettingsPanel)) {
				dialog.hideOkButton();
			}
			dialog.setAutoSize(false);
			dialog.setSize(w, h);
			dialog.setMaximizable(maximize);
			dialog.setLayout(new FitLayout());
			// getTextByType maps the same type code used in the switch to the dialog heading.
			dialog.setHeading(getTextByType(type));
			dialog.show();
		}
	}
	
	/**
	 * Shows a form for the session timeout in minutes, prefilled with 30 when -1 arrives (no
	 * timeout returned). The new dialog replaces the field so that its success callback hides this
	 * dialog.
	 */
	private void configSessionTimeout(int timeout)
	{
		final FormPanel form = new FormPanel();
		form.setHeaderVisible(false);
		form.setLabelWidth(120);
		form.setFieldWidth(50);

		final NumberField field = new NumberField();
		field.setFieldLabel(AppGlobal.getAppConstants().timeout() +
			"(" + AppGlobal.getAppConstants().minutes() + ")");
		field.setPropertyEditorType(Integer.class);
		// The minimum of 1 and the ban on blanks apply to the field, and doOk still checks for
		// null and non-positive values before calling the server.
		field.setMinValue(1);
		field.setAllowBlank(false);
		field.setValue(timeout == -1 ? 30 : timeout);
		form.add(field);
		form.addText(AppGlobal.getAppConstants().settingsTakeEffectSignInAgain());

		dialog = new ConfirmDialog(form, true) {
			public void doOk() {
				Number t = field.getValue();
				if(t != null && t.intValue() > 0) {
					ServiceProvider.getInstance().getMainService().setSessionTimeout(t.intValue(), new AsyncCallback<String>() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRequestException(throwable);
						}

						public void onSuccess(String s) {
							// The dialog closes only when the server answers exactly "succeed";
							// any other string leaves it open with no message.
							if ("succeed".equals(s)) {
								dialog.setVisible(false);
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

	/**
	 * Builds an AddAnnouncementPanel with a null announcement. OK calls its doSubmit, and the
	 * panel's submit callback hides the dialog through the field, which this method reassigns just
	 * below.
	 */
	private void createWelcomePanel()
	{
		final AddAnnouncementPanel p = new AddAnnouncementPanel(null, true) {
			@Override
			protected void submitCallback(Announcement announcement) {
				dialog.hide();
			}
		};
		dialog = new ConfirmDialog(p, true) {
			@Override
			public void doOk() {
				p.doSubmit();
			}
		};
		dialog.setHeading("Configure Welcome Page");
		dialog.setWidth(580);
		dialog.setHeight(480);
		dialog.setLayout(new FitLayout());
		dialog.setMaximizable(true);
		dialog.setScrollMode(Style.Scroll.AUTO);
		dialog.show();
	}

	/**
	 * Runs only after the site has been fetched; OK submits the SitePanel, whose submit callback
	 * hides this dialog through the field.
	 */
	private void configWebServer(Site site)
	{
		final SitePanel p = new SitePanel(site) {
			@Override
			protected void submitCallback() {
				dialog.setVisible(false);
			}
		};
		dialog = new ConfirmDialog(p, true) {
			@Override
			public void doOk() {
				p.doSubmit();
			}
		};

		dialog.setHeading(AppGlobal.getAppConstants().webServerInfo());
		dialog.setLayout(new FitLayout());
		dialog.setAutoSize(false);
		dialog.setSize(410, 140);
		dialog.show();
	}

	/**
	 * Only fetches the settings; a failed request goes to the global handler and no dialog opens.
	 */
	private void manageSMTPSettings()
	{
		ServiceProvider.getInstance().getMainService().getSMTPSettings(new AsyncCallback<SMTPSettings>() {
			public void onFailure(Throwable throwable)
			{
				AppGlobal.handleRequestException(throwable);
			}

			public void onSuccess(SMTPSettings smtpSettings)
			{
				configSmtp(smtpSettings);
			}
		});
	}

	/**
	 * A null settings argument makes doOk add new settings; otherwise it updates. In both
	 * branches, a null from the field set makes OK return without a server call.
	 */
	private void configSmtp(final SMTPSettings settings)
	{
		final SMTPSettingsFieldSet set = new SMTPSettingsFieldSet(true);
		set.setBorders(false);
		set.initData(settings);

		smtpDialog = new ConfirmDialog(set, true) {
			public void doOk()
			{
				if (settings == null) {
					SMTPSettings v = set.getSMTPSettings();
					if (v == null) return;
					ServiceProvider.getInstance().getMainService().addSMTPSettings(v, new AsyncCallback<SMTPSettings>() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRequestException(throwable);
						}

						// Adding counts as a success only when the server returns the stored
						// settings; a null reply keeps the dialog open and shows an alert.
						public void onSuccess(SMTPSettings smtpSettings) {
							if (smtpSettings != null) {
								smtpDialog.setVisible(false);
								AppGlobal.info(AppGlobal.getAppConstants().smtpAddSucceed());
							} else {
								AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
							}
						}
					});
				} else {
					SMTPSettings v = set.getSMTPSettings();
					if (v == null) return;
					ServiceProvider.getInstance().getMainService().updateSMTPSettings(v, new AsyncCallback<String>() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRequestException(throwable);
						}

						public void onSuccess(String s) {
							// Unlike adding, updating closes the dialog for any reply, then
							// reports success only for the string "succeed".
							smtpDialog.setVisible(false);
							if ("succeed".equals(s)) {
								AppGlobal.info(AppGlobal.getAppConstants().updateSucceed());
							} else {
								AppGlobal.alert(AppGlobal.getAppConstants().updateSmtpFailed());
							}
						}
					});
				}
			}
		};
		smtpDialog.setHeading(AppGlobal.getAppConstants().smtpSettings());
		smtpDialog.setAutoSize(false);
		smtpDialog.setLayout(new FitLayout());
		smtpDialog.setSize(350, 300);
		smtpDialog.show();
	}

	/**
	 * The table has three columns, so the five links fill one full row and two cells of a second
	 * row, in the order they are added.
	 */
	private ContentPanel createPersonalSettingsPanel()
	{
		ContentPanel p = new ContentPanel();
		p.setStyleName("pref-panel-item");
		p.setStyleAttribute("margin", "0px 0px 20px 0px");
		p.setWidth(860);
		TableLayout l = new TableLayout(3);
		l.setWidth("98%");
		l.setCellSpacing(20);
		l.setCellHorizontalAlign(Style.HorizontalAlignment.CENTER);
		l.setCellVerticalAlign(Style.VerticalAlignment.MIDDLE);
		p.setLayout(l);
		p.setHeadingHtml(AppGlobal.getAppConstants().personalSettings());

		addIconLink(p, 100); // My Profile
		addIconLink(p, 0); // Personal Settings
		addIconLink(p, 9); // manage ticket labels
		addIconLink(p, 22); // Manage Ticket Template
		addIconLink(p, 23);

		return p;
	}

	/**
	 * Builds the global grid in the same three-column layout, where the order of adding sets each
	 * link's cell. Some links appear only for the standard edition, with SLA enabled or with
	 * import/export enabled, so later positions shift with those flags.
	 */
	private ContentPanel createGlobalSettingsPanel()
	{
		ContentPanel p = new ContentPanel();
		p.setStyleName("pref-panel-item");
		p.setWidth(860);

		TableLayout l = new TableLayout(3);
		l.setWidth("98%");
		l.setCellSpacing(20);
		l.setCellHorizontalAlign(Style.HorizontalAlignment.CENTER);
		l.setCellVerticalAlign(Style.VerticalAlignment.MIDDLE);
		p.setLayout(l);
		p.setHeadingHtml(AppGlobal.getAppConstants().globalSettings());
		// Cell data for the IconLink2 widgets added directly rather than through addIconLink:
		// centered and 30% wide.
		TableData td = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
		td.setWidth("30%");

		addIconLink(p, 20); // website settings
		addIconLink(p, 2); // General
		addIconLink(p, 24); // Portal settings
		//Add "web server info" option for standard edition
		if (AppGlobal.getEdition().isStandard()) {
			addIconLink(p, 13);
		}
		addIconLink(p, 5); // Custom Properties
		addIconLink(p, 6); // ticket categories
		addIconLink(p, 3); // Group
		addIconLink(p, 21); // organization
		addIconLink(p, 7); // Support E-mail
		addIconLink(p, 25); //configure reply email

		if (AppGlobal.getEdition().isStandard()) {
		}

		p.add(createEmailParserLink(), td);
		p.add(createTicketRuleLink(), td);

		if (AppGlobal.getEdition().isStandard())
			addIconLink(p, 14); //session timeout

		addIconLink(p, 15); // Canned Responses
		addIconLink(p, 16); // Work Time Settings
		addIconLink(p, 17); // Config Holiday

		addIconLink(p, 18); // Notification Settings

		if (ClientState.getInstance().slaEnabled()) {
			addIconLink(p, 19); // SLA Rules
		}

		if (ClientState.getInstance().importExportEnabled()) {
			p.add(createExportLink(), td);
			p.add(createImportLink(), td);
		}

		p.add(createFeedbackPluginLink(), td);
		addIconLink(p, 26); // announcement
		addIconLink(p, 27); // welcome page
		addIconLink(p, 28); // SSO settings
		addIconLink(p, 29); // home configure option
		addIconLink(p, 30); // event log
		return p;
	}

	private Widget createFeedbackPluginLink()
	{
		return new TabPreferenceBase.IconLink2("img/hd/icon-feedback-widget.png",
				AppGlobal.getAppConstants().plugin()) {
			public void handle() {
				showPluginDialog();
			}
		};
	}

	/**
	 * OK neither submits nor closes the settings dialog. It opens a modal window holding the code
	 * generated from the current panel values, in a read-only text area, with a Close button.
	 */
	private void showPluginDialog()
	{
		final PluginSettingsPanel panel = new PluginSettingsPanel();
		ConfirmDialog d = new ConfirmDialog(panel, true) {
			@Override
			public void doOk() {
				final Window w = new Window();
				w.setHeadingHtml(AppGlobal.getAppConstants().resultCode());
				w.setModal(true);
				w.setLayout(new FitLayout());

				VerticalPanel vPanel = new VerticalPanel();
				vPanel.setSpacing(10);
				vPanel.addText("<b>" + AppGlobal.getAppConstants().pluginUsage() + "</b>");
				vPanel.addText("<i>It's recommended to add &lt;!DOCTYPE html&gt; before &lt;html&gt; tag.</i>");
				TextArea codeText = new TextArea();
				codeText.setReadOnly(true);
				codeText.setSize(650, 300);
				codeText.setValue(panel.generateCode());
				vPanel.add(codeText);

				w.add(vPanel);

				w.setSize(700, 400);

				w.setButtonAlign(Style.HorizontalAlignment.CENTER);
				w.addButton(new Button(com.allarel.web.client.AppGlobal.getConstants().close(), new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent buttonEvent) {
						w.hide();
					}
				}));
				w.show();
			}
		};
		UIUtils.attachHelp(d, "doc/helpdesk/admin/feedback_widget.html");
		d.getOkButton().setText(AppGlobal.getAppConstants().generateCode());
		d.setHeading(AppGlobal.getAppConstants().pluginSettings());
		d.setWidth(500);
		d.show();
	}

	private Widget createEmailParserLink()
	{
		return new TabPreferenceBase.IconLink2("img/hd/icon-link-email-parser.png",
				AppGlobal.getAppConstants().emailParser()) {
			public void handle() {
				showEmailParserRules();
			}
		};
	}

	/**
	 * The OK button is hidden and doOk only hides the dialog, so all work is done inside the rules
	 * panel itself.
	 */
	private void showEmailParserRules()
	{
		final EmailParserRulesPanel p = new EmailParserRulesPanel();
		ConfirmDialog dialog = new ConfirmDialog(p, true) {
			@Override
			public void doOk() {
				hide();
			}
		};
		dialog.setLayout(new FitLayout());
		dialog.setHeading(AppGlobal.getAppConstants().emailParser());
		dialog.hideOkButton();
		dialog.setAutoSize(false);
		dialog.setSize(660, 520);
		dialog.show();
	}

	private Widget createTicketRuleLink()
	{
		return new TabPreferenceBase.IconLink2("img/hd/icon-link-ticket-rule.png",
				AppGlobal.getAppConstants().txtTicketRules()) {
			public void handle() {
				showTicketRules();
			}
		};
	}

	/**
	 * Same arrangement as the email parser dialog, with a TicketRulesPanel.
	 */
	private void showTicketRules()
	{
		final TicketRulesPanel p = new TicketRulesPanel();
		ConfirmDialog dialog = new ConfirmDialog(p, true) {
			@Override
			public void doOk() { hide(); }
		};
		dialog.setLayout(new FitLayout());
		dialog.setHeading(AppGlobal.getAppConstants().txtTicketRules());
		dialog.hideOkButton();
		dialog.setAutoSize(false);
		dialog.setSize(660, 520);
		dialog.show();
	}

	private Widget createExportLink()
	{
		return new TabPreferenceBase.IconLink2("img/hd/icon-export-data.gif", AppGlobal.getAppConstants().txtExport()) {
			public void handle() {
				showExportDialog();
			}
		};
	}

	private Widget createImportLink()
	{
		return new TabPreferenceBase.IconLink2("img/hd/icon-import-data.png", AppGlobal.getAppConstants().txtImport()) {
			public void handle() {
				doImport();
			}
		};
	}

	/**
	 * OK validates the options and, on invalid input, leaves the dialog open. On success it opens
	 * the base URL plus "ExportServlet.hd?" plus the panel's query string in a new window, then
	 * closes the dialog.
	 */
	private void showExportDialog()
	{
		final ExportOptionsPanel panel = new ExportOptionsPanel();
		panel.setHeaderVisible(false);
		ConfirmDialog dialog = new ConfirmDialog(panel, true) {
			public void doOk() {
				if (!panel.validate()) {
					return;
				}
				String url = GWT.getHostPageBaseURL() + "ExportServlet.hd";
				url += "?" + panel.getQueryString();
				com.google.gwt.user.client.Window.open(url, "_blank", "");
				hide();
			}
		};
		dialog.setHeading(AppGlobal.getAppConstants().txtExport());
		dialog.setWidth(250);
		dialog.show();
	}

	/**
	 * Fetches the rules asynchronously; NotificationRulesCallback opens the dialog on success.
	 */
	private void showNotificationSettings(String heading)
	{
		ServiceProvider.getInstance().getTicketService().
				getNotificationRules(AppGlobal.getAsyncCallback(new NotificationRulesCallback(this, heading)));
	}

	/**
	 * Uploads a zip file through a multipart POST to the import servlet.
	 */
	private void doImport()
	{
		final FormPanel form = new FormPanel();
		form.setHeaderVisible(false);
		form.setAction(GWT.getHostPageBaseURL() + "ImportServlet.hd");
		form.setEncoding(FormPanel.Encoding.MULTIPART);
		form.setMethod(FormPanel.Method.POST);
		final FileUploadField uploadField = new FileUploadField();
		uploadField.setFieldLabel("File");
		// The field name includes the current time in milliseconds, so each opened import dialog
		// uses a distinct name.
		uploadField.setName("tickets_" + System.currentTimeMillis());
		uploadField.setAccept(".zip");
		uploadField.setAllowBlank(false);
		form.add(uploadField);
		final CheckBox overwriteCheck = new CheckBox();
		overwriteCheck.setHideLabel(true);
		overwriteCheck.setBoxLabel("Overwrite");
		form.add(overwriteCheck);
		// On each change the checkbox is mirrored into this named hidden field as "true" or
		// "false"; no value is set here if the box is never changed.
		final HiddenField<String> hiddenField = new HiddenField();
		hiddenField.setName("overwrite");
		form.add(hiddenField);
		overwriteCheck.addListener(Events.Change, new Listener<FieldEvent>(){
			public void handleEvent(FieldEvent fieldEvent) {
				hiddenField.setValue(fieldEvent.getValue() + "");
		}});

		final ConfirmDialog dialog = new ConfirmDialog(form, true) {
			public void doOk() {
				if (!uploadField.validate()) return;
				// OK is disabled before submitting so repeated clicks do not send the file twice;
				// the Submit listener below hides the dialog when the form reports completion.
				getOkButton().setEnabled(false);
				form.submit();
			}
		};
		form.addListener(Events.Submit, new Listener<FormEvent>() {
			public void handleEvent(FormEvent formEvent) {
				dialog.hide();
			}
		});
		dialog.setHeading(AppGlobal.getAppConstants().txtImport());
		dialog.setWidth(350);
		dialog.setAutoHeight(true);
		dialog.show();
	}
	
}
