/*
 * Base viewport of the application: a border layout with the app header in the north region, and
 * the window title taken from the customer's title when one is set. Once rendered, it checks
 * license and validation state and may cover the screen with a blocking dialog. It also opens
 * ticket search tabs on the main tab panel, which is held in a protected field, and shows site and
 * SMTP configuration dialogs. The SMTP dialogs, which can open one after another, share the
 * confirmDialogSMTP field.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.Style.Orientation;
import com.extjs.gxt.ui.client.widget.Dialog;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.Viewport;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.CenterLayout;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.Condition;
import com.fentenia.data.Condition.Comparator;
import com.fentenia.data.Condition.NumberCondition;
import com.fentenia.data.MailConfig;
import com.fentenia.data.MailConfig.Mail;
import com.fentenia.data.Ticket.Property;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.customer.SMTPGuidePanel;
import com.fentenia.web.client.customer.SMTPSettingsFieldSet;
import com.fentenia.web.client.tech.AdvancedSearchPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainPanelBase extends Viewport
{
	/**
	 * Not assigned in this class; getMainTabs and openAllTicketList use it, so it must be set
	 * before they are called.
	 */
	protected MainTabsBase _mainTabs;

	public void refreshTicketViewsMenu()
	{
		_appHeader.refreshTicketViewsMenu();
	}

	public MainPanelBase()
	{
		// initAppHeader runs in the constructor, so the header methods can be used right after
		// construction.
		BorderLayout bl = new BorderLayout() ;
		setLayout(bl);
		setStyleName("main-panel");
		initAppHeader();
	}
	
	private AppHeader _appHeader;
	public AppHeader getAppHeader()
	{
		return _appHeader;
	}
	
	public void refreshHeader() 
	{
		_appHeader.refresh();
	}

	public void refreshLogo()
	{
		_appHeader.refreshLogo();
	}

	@Override
	public void onRender(Element parent, int index) 
	{
		// The check runs after rendering so its dialogs open over a viewport already on screen.
		super.onRender(parent, index);
		checkLicenseAndValidation();
	}
	
	private void initAppHeader()
	{
		// North region 36 pixels high for the header.
		BorderLayoutData northLayout = new BorderLayoutData(LayoutRegion.NORTH, 36);
		_appHeader = new AppHeader();
		add(_appHeader, northLayout);
		
		if(AppGlobal.getCustomer().getTitle() != null)
		{
			Window.setTitle(AppGlobal.getCustomer().getTitle()); 
		}
	}
	
	/**
	 * License expiry wins over validation: an unlicensed edition whose "expired" property is the
	 * string "true" takes the license path, and only otherwise are customer and user validation
	 * checked.
	 */
	private void checkLicenseAndValidation() 
	{
		if (!AppGlobal.isLicensed() && "true".equals(AppGlobal.getEdition().getProperties().get("expired"))) 
		{
			// In an MSP edition a root user is offered the apply-license dialog; everyone else
			// gets a message they cannot dismiss.
			if(AppGlobal.getEdition().isMsp() && AppGlobal.isRoot())
			{
				_appHeader.showApplyLicenseDialog(true);
			}
			else
			{
				StringBuffer sb = new StringBuffer();
				sb.append("<div>").append(AppGlobal.getAppConstants().licenseExpired()).append("</div>");
				sb.append("<div>&nbsp;</div>");
				sb.append("<div>").append(AppGlobal.getAppConstants().licenseExpiredSuggest()).append("</div>");
				LayoutContainer container = new LayoutContainer();
				container.setStyleName("main-info-panel");
				container.add(new Html(sb.toString()));
				// confirm returns false and cancel does nothing; with no buttons and no close
				// control, the dialog stays open.
				ConfirmDialog dialog = new ConfirmDialog(container, true) {
					public boolean confirm() { return false; }
					public void cancel() {}
				};
				dialog.setClosable(false);
				dialog.setDraggable(false);
				dialog.setResizable(false);
				dialog.setButtons("");
				dialog.setAutoSize(false);
				dialog.setHeading(AppGlobal.getAppConstants().message());
				dialog.setLayout(new CenterLayout());

				dialog.setSize(500, 260);
				dialog.show();
			}
		} 
		else if (!AppGlobal.getCustomer().validated() || !AppGlobal.getCurrentUser().isValidated()) 
		{
			// Modal, with no buttons and no close control, so the resend link is the only action
			// offered.
			Dialog validationDialog = new Dialog();
			validationDialog.setClosable(false);
			validationDialog.setModal(true);
			validationDialog.setButtonAlign(HorizontalAlignment.CENTER);
			validationDialog.setButtons("");
			validationDialog.getButtonBar().setVisible(false);
			validationDialog.setResizable(false);
			validationDialog.setLayout(new CenterLayout());
			validationDialog.setDraggable(false);
			
			final LayoutContainer container = new LayoutContainer();
			container.setStyleName("main-info-panel");
			StringBuffer sb = new StringBuffer();
			final Anchor resend = new Anchor(AppGlobal.getAppConstants().resendValidationMail());
			resend.setStyleName("lnk-validate");
			// Customer validation takes precedence: if both are unvalidated, only the customer
			// message is shown. Either text ends with an "or" line that leads into the resend
			// link.
			if (!AppGlobal.getCustomer().validated()) 
			{
				sb.append("<div>&nbsp;</div>");
				sb.append("<div>").append(AppGlobal.getAppConstants().customerNotValidated()).append("</div>");
				sb.append("<div>&nbsp;</div>");
				sb.append("<div>").append(AppGlobal.getAppConstants().or()).append("</div>");	
				sb.append("<div>&nbsp;</div>");
			} 
			else if (!AppGlobal.getCurrentUser().isValidated()) 
			{
				sb.append("<div>").append(AppGlobal.getAppConstants().accountNotValidated()).append("</div>");
				sb.append("<div>&nbsp;</div>");
				sb.append("<div>").append(AppGlobal.getAppConstants().checkMailSuggest()).append("</div>");	
				sb.append("<div>&nbsp;</div>");
				sb.append("<div>").append(AppGlobal.getAppConstants().or()).append("</div>");
				sb.append("<div>&nbsp;</div>");
			}
			
			container.add(new Html(sb.toString()));
			
			resend.addClickHandler(new ClickHandler(){
				public void onClick(ClickEvent event) 
				{
					// Shows the address the mail goes to while the request runs; the loading
					// dialog is hidden on both success and failure.
					LoadingDialog.alert(container, AppGlobal.getAppConstants().sentTo() + AppGlobal.getCurrentUser().getPrimaryEmailAccount());
					ServiceProvider.getInstance().getLoginService().sendValidationMail(false, new AsyncCallback<String>(){
						public void onFailure(Throwable caught) {
							LoadingDialog.hide();
							AppGlobal.handleRequestException(caught);
						}
						public void onSuccess(String result) {
							LoadingDialog.hide();
						}
					});
				}
			});
			container.add(resend);
			validationDialog.add(container);
			
			validationDialog.setHeadingHtml(AppGlobal.getAppConstants().accountValidation());
			validationDialog.setSize(500, 260);
			validationDialog.show();
		}
	}
	
	private ConfirmDialog _waitingDialog;
	private void hideWaitingDialog()
	{
		if(_waitingDialog != null)
			_waitingDialog.setVisible(false);
	}

	public TabPanel getMainTabs()
	{
		return _mainTabs;
	}

	/**
	 * Opens a tab of all tickets that meet the conditions (none: null) and, when startTime is
	 * before endTime, were created between them. The label is -1 when there is none.
	 */
	public void openAllTicketList(long labelID, long startTime, long endTime, List<Condition> conditions)
	{
		// A new list is built so the caller's list is never changed; null conditions start it
		// empty.
		List<Condition> all = new ArrayList<Condition>();
		if(conditions != null)
			all.addAll(conditions);
		// Both bounds are exclusive: with startTime 100 and endTime 200 the tab matches
		// CREATE_DATE > 100 and < 200. Equal or reversed times add no date filter.
		if(startTime < endTime)
		{
			NumberCondition c = new NumberCondition();
			c.setProperty(Property.CREATE_DATE);
			c.setComparator(Comparator.GT);
			c.setValue(startTime);
			all.add(c);
			c = new NumberCondition();
			c.setProperty(Property.CREATE_DATE);
			c.setComparator(Comparator.LT);
			c.setValue(endTime);
			all.add(c);
		}
		// Each call adds a new closable tab and selects it; earlier tabs are not reused.
		TabItem tab = new TabItem(AppGlobal.getAppConstants().allTickets());
		tab.setLayout(new FitLayout());
		tab.setClosable(true);
		tab.add(new AdvancedSearchPanel(tab, all));
		_mainTabs.add(tab);
		_mainTabs.setSelection(tab);
	}
	
	private ConfirmDialog confirmDialogSiteInfo;
	protected void showConfigSiteDialog()
	{
		// The field set reports through onSiteConfigured, which closes the dialog and then calls
		// configureSiteCallback. The dialog field is assigned before show, so it is set when that
		// fires.
		SiteInfoFieldSet siteInfoFieldSet = new SiteInfoFieldSet(true, true, true) {
			protected void onSiteConfigured() {
				confirmDialogSiteInfo.hide();
				configureSiteCallback();
			}
		};
		confirmDialogSiteInfo = new ConfirmDialog(siteInfoFieldSet, true, siteInfoFieldSet)
		{
			public boolean confirm()
			{
				return true;
			}
			public void cancel()
			{
				confirmDialogSiteInfo.hide();
			}
		};
		confirmDialogSiteInfo.setHeading(AppGlobal.getAppConstants().webServerInfo());
		confirmDialogSiteInfo.setLayout(new FitLayout());
		confirmDialogSiteInfo.setAutoSize(false);
		confirmDialogSiteInfo.setSize(410, 140);
		confirmDialogSiteInfo.hideCancelButton();
		confirmDialogSiteInfo.setClosable(false);
		confirmDialogSiteInfo.show();
	}
	
	/**
	 * Empty hook, run after the site dialog closes on success; subclasses override it.
	 */
	protected void configureSiteCallback()
	{
		
	}
	/**
	 * Shared by the guide and settings dialogs; each show method replaces it with the dialog it
	 * opens.
	 */
	private ConfirmDialog confirmDialogSMTP;
	
	/**
	 * Opens the manual SMTP settings form. It is used directly when no guide mail has SMTP data,
	 * for the "normal" choice, and after a guide is confirmed.
	 */
	private void showSMTPSettingsDialog()
	{
		SMTPSettingsFieldSet smtpSettings = new SMTPSettingsFieldSet(true);
		smtpSettings.setBorders(false);
		confirmDialogSMTP = new ConfirmDialog(smtpSettings, true, smtpSettings){
			public boolean confirm(){
				return true;
			}
			public void cancel()
			{
			}
		};
		confirmDialogSMTP.setHeading(AppGlobal.getAppConstants().smtpSettings());
		confirmDialogSMTP.setAutoSize(false);
		confirmDialogSMTP.setLayout(new FitLayout());
		confirmDialogSMTP.setSize(350, 260);
		confirmDialogSMTP.show();
	}
	private void showSMTPGuideDialog(final Mail mail)
	{
		SMTPGuidePanel smtpSettings = new SMTPGuidePanel(mail);
		// Confirming the guide opens the full settings form, which replaces confirmDialogSMTP.
		confirmDialogSMTP = new ConfirmDialog(smtpSettings, true, smtpSettings){
			public boolean confirm(){
				showSMTPSettingsDialog();
				return true;
			}
			public void cancel()
			{
			}
		};
		// The title is the mail's name followed by the SMTP settings caption.
		confirmDialogSMTP.setHeading(mail.getName() + " - " + AppGlobal.getAppConstants().smtpSettings());
		confirmDialogSMTP.setAutoSize(false);
		confirmDialogSMTP.setLayout(new FitLayout());
		confirmDialogSMTP.setSize(350, 150);
		confirmDialogSMTP.show();
	}
	/**
	 * Offers a choice only when at least one guide mail has SMTP data; otherwise it goes straight
	 * to the settings form. Example: guide mails A with SMTP and B without give radios for normal
	 * and A, with normal preselected.
	 */
	protected void showConfigSMTPDialog() 
	{
		boolean showGuide = false;
		List<Radio> radios = new ArrayList<Radio>();
		if(null != AppGlobal.getGuideMails() && AppGlobal.getGuideMails().size() > 0 )
		{
			Set<Map.Entry<String, MailConfig>> set = AppGlobal.getGuideMails().entrySet();
			for(Map.Entry<String, MailConfig> entry : set)
			{
				if(entry.getValue().getSmtp()!= null)
				{
					showGuide = true;
					Radio radio = new Radio();
					radio.setBoxLabel(entry.getKey());
					// The radio carries the SMTP Mail object and the normal radio carries null,
					// which is how confirm tells them apart.
					radio.setData("mail", entry.getValue().getSmtp());
					radios.add(radio);
				}
			}
		}
		if(showGuide)
		{
			RadioGroup radioGroup = new RadioGroup();
			radioGroup.setOrientation(Orientation.VERTICAL);  
			  
			Radio radioNormal = new Radio();  
			radioNormal.setBoxLabel(AppGlobal.getAppConstants().normal());  
			radioNormal.setData("mail", null);
			radioGroup.add(radioNormal);  
			radioGroup.setValue(radioNormal);
			
			for(Radio radio : radios)
			{
				radioGroup.add(radio);
			}
		  
			LayoutContainer container = new LayoutContainer();
			container.setStyleAttribute("padding", "20px");
			container.add(radioGroup);
			
			ConfirmDialog dialog = new ConfirmDialog(container, true, radioGroup) {
				public boolean confirm() { 
					// The group is passed as the dialog's information, so confirm reads the
					// selected radio from it; normal is preselected, so a choice is in place from
					// the start.
					Radio radio = ((RadioGroup)getInformation()).getValue();
					if(radio.getData("mail") == null)
					{
						showSMTPSettingsDialog();
					}
					else
					{
						Mail mail = (Mail)radio.getData("mail");
						showSMTPGuideDialog(mail);
					}
					return true; 
				}
				public void cancel() {}
			};
			dialog.setHeading(AppGlobal.getAppConstants().smtpSettings());
			dialog.setWidth(300);
			dialog.show();
			
		}
		else
		{
			showSMTPSettingsDialog();
		}
	}

}
