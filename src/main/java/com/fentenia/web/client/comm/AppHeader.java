/*
 * Builds the application's top bar: a logo cell, then a horizontal panel of buttons coloured from
 * the customer's header preferences. refresh clears everything and calls buildHeader, which picks
 * the calendar, ticket-view, SLA-view, desktop, account, help and logout buttons by edition, role
 * and client state. The ticket-view, SLA-view and account menus are rebuilt in place by their own
 * refresh methods. Those methods depend on the button fields that buildHeader sets and read lists
 * held in HelpDesk's initial data. Menu actions open tabs in the main tab panel or dialogs; remote
 * callbacks update the shared initial data and then redraw the affected menu.
 */
package com.fentenia.web.client.comm;

import com.common.client.data.Customer;
import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.GXT;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FileUploadField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.FormPanel.Encoding;
import com.extjs.gxt.ui.client.widget.form.FormPanel.Method;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.menu.SeparatorMenuItem;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window.Location;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.AccountOrder;
import com.fentenia.data.Attach;
import com.fentenia.data.RuleBase;
import com.fentenia.data.TicketView;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.customer.BillingInfoPanel;
import com.fentenia.web.client.customer.ChangePlanPanel;
import com.fentenia.web.client.customer.SLARulesPanel;
import com.fentenia.web.client.customer.TabPreference;
import com.fentenia.web.client.data.ModelTicketRule;
import com.fentenia.web.client.tech.TabTicketPlain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppHeader extends LayoutContainer {

	/**
	 * Logo cell container, created anew by every buildHeader and emptied and refilled by
	 * refreshLogo, so refreshLogo needs a prior build.
	 */
	private LayoutContainer _logo;
	/**
	 * Stays null unless buildHeader shows the ticket-view button; refreshTicketViewsMenu returns
	 * early while it is null.
	 */
	private Button _btnTicketView;
	/**
	 * Set only when SLA is enabled and the user is an admin or technician; refreshSlaViewsMenu
	 * returns early while it is null.
	 */
	private Button _btnSlaView;
	/**
	 * Last Add staff dialog opened, kept so the asynchronous success callback can hide it after
	 * the subscription update returns.
	 */
	private ConfirmDialog _addStaffDialog = null;
	/**
	 * Set by createUpgradeItem so the upgrade success callback can hide the item once the plan has
	 * changed.
	 */
	private MenuItem _upgradeMenuItem = null;

	/**
	 * Set by addAccountButton; refreshAccountMenu reads this button's menu, so it can only run
	 * after the account button exists.
	 */
	private Button _accountButton;
	
	/**
	 * Builds the content inside the constructor, so the AppGlobal customer, preference and user
	 * state read by buildHeader must already be loaded when the header is created.
	 */
	public AppHeader() {
		setLayout(new FitLayout());
		setStyleName("app-header");
		this.setHeight(36); 
		setLayoutOnChange(true);
	
		refresh();
	}

	/**
	 * Rebuilds the whole header from current global state. A null background preference skips
	 * setStyleAttribute, so any colour set by an earlier refresh stays in place.
	 */
	public void refresh(){
		this.removeAll();
		
		String bgColor = getHeaderBackgroundColor2();
		if(null != bgColor)
			setStyleAttribute("backgroundColor", bgColor);
		
		buildHeader();
		
		
		// Forces a layout pass so the freshly added children are sized and rendered.
		this.layout();
	}
	
	//logo
	public void refreshLogo(){
		// Replaces only the logo image, leaving the buttons untouched. A null or blank logo name
		// falls back to the default image. Otherwise the image is linked to the server URL, and
		// the current time is appended as a query value so the browser fetches the file again
		// after a new upload.
		_logo.removeAll();
		String logo = AppGlobal.getCustomer().getLogo();
		if(logo == null || logo.trim().length() == 0 ){
			_logo.add(createLogoHtml(null));
		}else{
			_logo.add( new Html( "<a href=\""+AppGlobal.getServerURL()+"\"><img src=\"./data/"+logo+"?time="+System.currentTimeMillis()+"\" height=\"" + 36 + "\"></a>" ) );			
		}

		
		
	}

	/**
	 * Returns an img tag for a file under data/, or for the bundled default image when logo is
	 * null. On IE6 the visible source is a clear gif, and the real image is drawn through the
	 * AlphaImageLoader filter with a timestamp query.
	 */
	private Html createLogoHtml(String logo) {
		String logoPath = (null != logo) ? "data/" + logo : "img/hd/logo.png";
		StringBuilder sb = new StringBuilder();
		sb.append(" &nbsp;&nbsp;<img src=\"");
		sb.append(GXT.isIE6 ? "img/clear.gif" : logoPath);
		sb.append("\" height='" + 36 + "'");
		if (GXT.isIE6) {
			sb.append("style=\"filter: progid:DXImageTransform.Microsoft.AlphaImageLoader(src='"
					+ logoPath
					+ "?t="
					+ System.currentTimeMillis()
					+ "', sizingMethod='scale'); \"");
		}
		sb.append(">");

		Html html = new Html(sb.toString());

		return html;
	}

	/**
	 * Returns the header background colour preference; null means no custom colour, and refresh
	 * then leaves the style alone.
	 */
	private String getHeaderBackgroundColor2() {
		String bgColor = AppGlobal.getPrefCustomer()
				.getPrefCustomerSettings().getHeaderBackgroundColor();

		return bgColor;
	}
	
	/**
	 * Returns the header font colour preference; null makes decorateWithColor and addSeparator
	 * keep the default text colour.
	 */
	private String getHeaderFontColor2() {
		String fontColor = AppGlobal.getPrefCustomer()
				.getPrefCustomerSettings().getHeaderFontColor();

		return fontColor;
	}
	/**
	 * Adds the logo cell and then the button panel. Buttons are appended left to right in the
	 * order written here, each followed by a pipe separator, except help, which has none and is
	 * followed by the logout button.
	 */
	private void buildHeader() {
		
		// The 160px TableData fixes the width of the logo cell so the button panel starts at the
		// same place whatever the image size.
		_logo = new LayoutContainer();
		_logo.setLayoutOnChange(true);
		_logo.setHeight("36px");
		
		TableData tdLogo = new TableData(
				Style.HorizontalAlignment.LEFT, Style.VerticalAlignment.MIDDLE);

		tdLogo.setWidth("160px");
		_logo.add(createLogoHtml(AppGlobal.getCustomer().getLogo()));

		add(_logo, tdLogo);


		HorizontalPanel hpanel = new HorizontalPanel();
		hpanel.setVerticalAlign(VerticalAlignment.MIDDLE);
		hpanel.setLayoutOnChange(true);
		hpanel.setStyleName("app-header-panel");
		hpanel.setSpacing(0);
		add(hpanel);

		String fontColor = getHeaderFontColor2();
		
		// Calendar and ticket-view buttons appear for any user who is not an end user in the
		// standard edition; in the MSP edition the user must also not be root.
		if ((AppGlobal.getEdition().isMsp() && !AppGlobal.isRoot() && !AppGlobal.getCurrentUser().isEndUser()) 
				|| (AppGlobal.getEdition().isStandard() && !AppGlobal.getCurrentUser().isEndUser()))
		{
			Button btn = new Button(decorateWithColor(
					AppGlobal.getAppConstants().calendar(), fontColor));
			btn.setStyleName("app-header-btn");
			btn.setIconStyle("icon-btn-calendar");

			TableData btd = new TableData(
					Style.HorizontalAlignment.CENTER,
					Style.VerticalAlignment.MIDDLE);
			hpanel.add(btn, btd);

			addSeparator(hpanel, btd, fontColor);

			// handler
			btn.addSelectionListener(new SelectionListener<ButtonEvent>() {
				public void componentSelected(ButtonEvent ce) {
					TabItem tab = new TabItem(AppGlobal.getAppConstants()
							.calendar());

					tab.setLayout(new FitLayout());
					tab.setClosable(true);

					CalendarPanel cp = new CalendarPanel(true);

					tab.add(cp);
					HelpDesk.getMainPanel().getMainTabs().add(tab);
					HelpDesk.getMainPanel().getMainTabs()
							.setSelection(tab);
					cp.loadAppointment(true);
				}
			});

			// The menu starts empty here and is filled by refreshTicketViewsMenu from the shared
			// list of views.
			_btnTicketView = new Button(decorateWithColor(
					AppGlobal.getAppConstants().ticketView(), fontColor));
			Menu ticketViewMenu = new Menu();
			_btnTicketView.setMenu(ticketViewMenu);
			_btnTicketView.setStyleName("app-header-btn");
			
			_btnTicketView.setIconStyle("icon-btn-ticket-view");

			btd = new TableData(Style.HorizontalAlignment.CENTER,
					Style.VerticalAlignment.MIDDLE);
			hpanel.add(_btnTicketView, btd);
			addSeparator(hpanel, btd, fontColor);
			
			
			// Must run after _btnTicketView is assigned, because the refresh method returns early
			// while the field is null.
			refreshTicketViewsMenu();

			// SLA views need the SLA feature enabled in client state and an admin or technician
			// user, on top of the outer role check.
			if (ClientState.getInstance().slaEnabled() && (AppGlobal.isAdmin() || AppGlobal.isTechnician())) {
				_btnSlaView = new Button(decorateWithColor(
						AppGlobal.getAppConstants().slaViews(), fontColor));
				Menu slaViewMenu = new Menu();
				_btnSlaView.setMenu(slaViewMenu);
				_btnSlaView.setStyleName("app-header-btn");
		

				btd = new TableData(Style.HorizontalAlignment.CENTER,
						Style.VerticalAlignment.MIDDLE);
				hpanel.add(_btnSlaView, btd);
				addSeparator(hpanel, btd, fontColor);

				refreshSlaViewsMenu();
			}
		}

		// The desktop link needs binding enabled, a user who is not an end user, and a non-hosted
		// edition.
		if(ClientState.getInstance().binding() && !AppGlobal.getCurrentUser().isEndUser()
				&& !ClientState.getInstance().isHostedEdition()){		
			TableData btd = new TableData(
					Style.HorizontalAlignment.CENTER,
					Style.VerticalAlignment.MIDDLE);
			btd.setStyleName("app-header-text");
			btd.setStyle("color:" + fontColor);
			
			hpanel.add(createDesktopLink(), btd);
			addSeparator(hpanel, btd, fontColor);
		} 
		
		// The account button appears only for admins of the hosted edition.
		if(ClientState.getInstance().isHostedEdition() && AppGlobal.isAdmin()){
			addAccountButton(fontColor, hpanel);
		}
		
		Button btn = new Button(decorateWithColor(AppGlobal
				.getAppConstants().help(), fontColor));
		btn.setStyleName("app-header-btn");
		
		TableData btd = new TableData(
				Style.HorizontalAlignment.CENTER,
				Style.VerticalAlignment.MIDDLE);
		
		hpanel.add(btn, btd);

		Menu menu = new Menu();
		btn.setMenu(menu);

		// Opens the external documentation page in a new browser window with location bar,
		// resizing and scrollbars.
		menu.add(new MenuItem(AppGlobal.getAppConstants().userGuide(),new SelectionListener<MenuEvent>() {
			
			@Override
			public void componentSelected(MenuEvent ce) {
				com.google.gwt.user.client.Window.open("http://www.product-site.example/docs.php", "_blank", "location=yes,resizable=yes,scrollbars=yes");
			}
		}));
		
		
		menu.add(new MenuItem(AppGlobal.getAppConstants().contactUs(),
				new SelectionListener<MenuEvent>() {

					@Override
					public void componentSelected(MenuEvent ce) {
						com.google.gwt.user.client.Window.open("mailto:support@product-site.example", "", "");
					}
				}));

		// License upload is offered to root in the MSP edition and to admins in the standard
		// edition.
		boolean showLicenseMenu = (AppGlobal.getEdition().isMsp() && AppGlobal.isRoot()) || 
				(AppGlobal.getEdition().isStandard() && AppGlobal.isAdmin());
		if(showLicenseMenu)
			menu.add(new MenuItem(AppGlobal.getAppConstants().applyLicenseFile(),new SelectionListener<MenuEvent>() {

				@Override
				public void componentSelected(MenuEvent ce) {					
					showApplyLicenseDialog(false);					
				}
			}));
		menu.add(new SeparatorMenuItem());
		menu.add(new MenuItem(AppGlobal.getAppConstants().aboutHelpdesk(),
				new SelectionListener<MenuEvent>() {

					@Override
					public void componentSelected(MenuEvent ce) {
						showAboutDialog();
					}
				}));

		// The logout button is added only when a current user is set, and it shows that user's
		// name.
		if (AppGlobal.getCurrentUser() != null) {

			
			// The button label is HTML, so the user and customer names are escaped before being
			// joined with non-breaking spaces.
			String userName = SafeHtmlUtils.htmlEscape(String.valueOf(AppGlobal.getCurrentUser().getName()));
			if(AppGlobal.getEdition().isMsp()){				
				if(AppGlobal.isRoot()){
					userName += "&nbsp;-&nbsp;" + AppGlobal.getAppConstants().rootCustomer();
				}else{
					userName += "&nbsp;-&nbsp;" + SafeHtmlUtils.htmlEscape(String.valueOf(AppGlobal.getCustomer().getName()));
				}
			}
			btn = new Button(decorateWithColor(AppGlobal
					.getAppConstants().navLogout() + " ["+userName+"]",
					fontColor));

			btn.setStyleName("app-header-btn");
			btn.addSelectionListener(new SelectionListener<ButtonEvent>() {
				public void componentSelected(ButtonEvent ce) {
					// The cookie is removed before the logout request, so it is gone even when the
					// request fails.
					AppCookie.removeCookie();
					ServiceProvider.getInstance().getLoginService().logout(
							new AsyncCallback<String>() {
								@Override
								public void onFailure(Throwable caught) {
									AppGlobal.handleRequestException(caught);
								}

								@Override
								public void onSuccess(String result) {
									// Only the exact reply "succeed" counts as a successful
									// logout; any other reply alerts and stays on the page.
									if ("succeed".equals(result)) {
										// SSO redirect happens only when SSO settings exist, are
										// enabled and hold a remote logout URL.
										boolean ssoAutoLogin = AppGlobal.getPrefCustomer()
												.getSsoSetting() != null
												&& AppGlobal.getPrefCustomer()
														.getSsoSetting().isEnabled()&& 
														( AppGlobal.getPrefCustomer().getSsoSetting().getRemoteLogoutUrl() != null);
										
										if (ssoAutoLogin) {
											AppGlobal.assign(AppGlobal
													.getPrefCustomer()
													.getSsoSetting()
													.getRemoteLogoutUrl());
										} else {					
											// Without SSO the browser goes to the current address
											// with the main host page name replaced by another
											// page name.
											Location.assign(Location.getHref().replace("helpdesk.html", "vellelor.html"));
										}
									} else {
										AppGlobal.alert("Failed");
									}
								}
							});
				}
			});
			
			// This separator comes before the logout button, and its null layout data gives it the
			// panel's default cell settings.
			addSeparator(hpanel, null, fontColor);

			btd = new TableData(Style.HorizontalAlignment.CENTER,
					Style.VerticalAlignment.MIDDLE);

			hpanel.add(btn, btd);
		}
	}

	
	/**
	 * On click, fetches the subscription and shows its subscription URL in a maximised window; a
	 * null order gives an error box instead.
	 */
	private MenuItem createCancelSubscriptionItem() {
		return new MenuItem("Cancel subscription", new SelectionListener<MenuEvent>() {
			
			@Override
			public void componentSelected(MenuEvent ce) {
				ServiceProvider.getInstance().getPrefService().getSubscription(new AsyncCallback<AccountOrder>(){

					@Override
					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);	
					}
	
					@Override
					public void onSuccess(AccountOrder accountOrder) {
						if(accountOrder != null){
							String url = accountOrder.getSubscriptionURL();
		
							Window temp = new Window();
							temp.setHeadingHtml("Cancel Subscription");
							temp.setUrl(url);
							temp.show();
							temp.maximize();
						}else{
							MessageBox.alert(AppGlobal.getAppConstants().error(),
									"Subscription not found. ", null);
						}
					}
						
				
				});												
			}
		});
	}
	
	/**
	 * Captures the current order for ChangePlanPanel. OK asks for confirmation and then sends only
	 * the agent count from the panel, with a null plan. On success the returned order replaces the
	 * shared order and the account menu is rebuilt.
	 */
	private MenuItem createAddStaffItem(final AccountOrder order) {
		MenuItem addStaffItem = new MenuItem("Add staff",	new SelectionListener<MenuEvent>() {

			@Override
			public void componentSelected(MenuEvent ce) {
				final ChangePlanPanel panel = new ChangePlanPanel(order);

				ConfirmDialog dialog = new ConfirmDialog(panel, true) {

					@Override
					public void doOk() {
						if( AppGlobal.confirm("Your credit card will be charged for the new services. Are you sure to continue?")	){
							
							ServiceProvider.getInstance().getPrefService().updateSubscription(null, panel.getAgents(), new AsyncCallback<AccountOrder>(){

								@Override
								public void onFailure(Throwable caught) {	
									com.fentenia.web.client.AppGlobal.handleRequestException(caught);
								}

								@Override
								public void onSuccess(AccountOrder result) {
									// Hides the dialog before the result is checked, so it closes
									// on both outcomes; on failure it stays open.
									_addStaffDialog.hide();
									if( result != null){
										AppGlobal.alert("Your plan has been changed successfully.");

										HelpDesk.getInitialData().accountOrder = result;
										refreshAccountMenu();										
									}else{
										AppGlobal.alert("Failed to change.");						
									}	
									
								}
							});			
						}
					}};
				
				_addStaffDialog = dialog ;

				dialog.setWidth(450);
				dialog.setHeading("Add Staff");
				dialog.show();
			}
		});
		
		return addStaffItem;
	}
	

	/**
	 * Keeps the current agent count and requests a plan code of "/ent" followed by the billing
	 * period. The created item is remembered so it can hide itself after success.
	 */
	private MenuItem createUpgradeItem(final AccountOrder order) {
		this._upgradeMenuItem = new MenuItem("Upgrade all to enterprise edition", new SelectionListener<MenuEvent>() {
					
					// The period is taken from the order's edition text. An edition containing
					// "annual" in any letter case gives "/entannual"; any other gives
					// "/entmonthly".
					private String getBillingPeriod(AccountOrder order){
						if( order.getEdition().toLowerCase().contains("annual")){
							return "annual" ;
						}
						return "monthly"; 
					}
					
					@Override
					public void componentSelected(MenuEvent ce) {
						if( AppGlobal.confirm("Your credit card will be charged for the new services. Are you sure to continue?")	){
													
							ServiceProvider.getInstance().getPrefService().updateSubscription("/ent"+getBillingPeriod(order), order.getAgents(), new AsyncCallback<AccountOrder>(){

								@Override
								public void onFailure(Throwable caught) {	
									com.fentenia.web.client.AppGlobal.handleRequestException(caught);
								}

								@Override
								public void onSuccess(AccountOrder result) {
									if( result != null){
										// Hides the upgrade item right away; the account menu
										// rebuilt just after no longer offers it once the returned
										// edition counts as enterprise.
										_upgradeMenuItem.hide();
										AppGlobal.alert("Upgraded successfully.");
										
										HelpDesk.getInitialData().accountOrder = result;
										refreshAccountMenu();
									}else{
										AppGlobal.alert("Failed to upgrade.");						
									}	
									
								}
							});		
							
						}
					}
				});
		
		return this._upgradeMenuItem;
	}
	
	/**
	 * Read-only dialog: the OK button is hidden, Cancel becomes Close, and doOk does nothing. The
	 * panel loads its data after the dialog is shown.
	 */
	private MenuItem createBillingInfoItem() {
		MenuItem addStaffItem = new MenuItem("View billing info",	new SelectionListener<MenuEvent>() {
			@Override
			public void componentSelected(MenuEvent ce) {
				final BillingInfoPanel panel = new BillingInfoPanel(AppGlobal.getCustomer());

				ConfirmDialog dialog = new ConfirmDialog(panel, true) {

					@Override
					public void doOk() {
						
					}};
			
				dialog.setHeading("Billing Info");
				dialog.setLayout(new FitLayout());
				
				dialog.hideOkButton();
				dialog.changeCancelToClose();				
				dialog.setSize(680, 500);
				dialog.setScrollMode(Scroll.AUTOY);
				dialog.show();	
				
				panel.load();
			}
		});
		
		return addStaffItem;
	}
	
	/**
	 * Clears and refills the account menu from the shared order. It runs at build time and again
	 * after each successful plan change.
	 */
	private void refreshAccountMenu() {
		Menu childMenu = this._accountButton.getMenu();
		childMenu.removeAll();  
		AccountOrder order = HelpDesk.getInitialData().accountOrder;
		if (order != null) {        		
    		// Edition text containing "ent" in any letter case counts as enterprise. Upgrade is
    		// offered only to other editions, and only when the customer's edition code equals 1.
    		boolean enterprise = order.getEdition().toLowerCase().contains("ent");
    		boolean addStaff = true;
    		if (!enterprise ) {
    			if( AppGlobal.getCustomer().getEdition()  == 1){
					childMenu.add(createUpgradeItem(order));
					
					// with 8 agents only the upgrade is offered, not adding staff
					if(order.getAgents() == 8)
						addStaff = false ;
    			}
    		}
    		    		
    		if(addStaff)
    			childMenu.add(createAddStaffItem(order));
    		
    		childMenu.add(createCancelSubscriptionItem());//cancel
      
        } else {
			// With no order, the only subscription action is ordering a new service, which opens
			// the order page with the customer's URL tail as the c parameter.
			childMenu.add(new MenuItem("Subscribe New Service",	new SelectionListener<MenuEvent>() {

				@Override
				public void componentSelected(MenuEvent ce) {														
					String url = "order.jsp?c=" + AppGlobal.getCustomer().getUrlTail();
					
					Window temp = new Window();
					temp.setHeadingHtml("Order New Service");
					temp.setUrl(url);
					temp.show();
					temp.maximize();
				
				}
			}));
		}
		
		// Billing info is appended after a separator whether or not an order exists.
		childMenu.add(new SeparatorMenuItem());
		childMenu.add(createBillingInfoItem());
		
	}
	
	/**
	 * Assigns _accountButton before calling refreshAccountMenu, which reads the button's menu and
	 * would fail on a null field.
	 */
	private void addAccountButton(String fontColor, HorizontalPanel hpanel) {

		Button btn = new Button(decorateWithColor(
				"Account", fontColor));
		this._accountButton = btn;
		Menu account = new Menu();
		btn.setMenu(account);
		btn.setStyleName("app-header-btn");

		TableData btd = new TableData(
				Style.HorizontalAlignment.CENTER,
				Style.VerticalAlignment.MIDDLE);
		hpanel.add(btn, btd);
		addSeparator(hpanel, btd, fontColor);
		
		
		refreshAccountMenu();
	}

	/**
	 * Adds a pipe character as a text cell, coloured only when a font colour is set; btd may be
	 * null.
	 */
	private void addSeparator(HorizontalPanel panel, TableData btd,
			String fontColor) {
		Html h = new Html("|");
		h.setStyleName("app-header-text");
		if (null != fontColor) {

			h.setStyleAttribute("color", fontColor);
		}
		panel.add(h, btd);
	}

	/**
	 * Wraps the label in a coloured span when a colour is set; for example "Help" with "red" gives
	 * a span with style color:red around Help. The label is not escaped, which is why buildHeader
	 * escapes the user name before passing it.
	 */
	private String decorateWithColor(String label, String fontColor) {

		if (null != fontColor)
			label = "<span style=\"color:" + fontColor + "\">" + label
					+ "</span>";
		return label;

	}

	/**
	 * Shows the dialog at once with a loading style. When the edition info arrives, the callback
	 * switches the style and adds the info table. If the call fails, the dialog stays empty.
	 */
	private void showAboutDialog() {
		final LayoutContainer container = new LayoutContainer();
		container.setLayoutOnChange(true);
		container.setStyleName("about-panel about-panel-loading");
		

		ServiceProvider.getInstance().getLoginService().getEditionInfo(new AsyncCallback<Map<String, String>>(){

			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);	
			}

			@Override
			public void onSuccess(Map<String, String> props) {
				container.setStyleName("about-panel");
				
				String version = props.get("helpdesk.version");
				String build = props.get("helpdesk.build");
				String expire = props.get("expire");
				// Boolean.valueOf gives false for a null or missing "licensed" entry and for any
				// text other than "true" in any case.
				boolean licensed = Boolean.valueOf( props.get("licensed"));
				String edition = " " ;
				
				StringBuilder sb = new StringBuilder();
				sb.append("<table cellspacing=4>");
				sb.append("<tr><td valign=\"top\" >").append(AppGlobal.getAppConstants().product())
					.append(":</td><td valign=\"top\" >iHelpDesk</td><td valign=\"top\"  rowspan=6 valign=top><img src='./img/hd/helpdesk.gif'></td></tr>");
				sb.append("<tr><td valign=\"top\" >").append(AppGlobal.getAppConstants().version())
				.append(":</td><td valign=\"top\" >").append(version).append("</td></tr>");
				
				sb.append("<tr><td valign=\"top\" >").append(AppGlobal.getAppConstants().build())
				.append(":</td><td valign=\"top\" >").append(build).append("</td></tr>");
				
				// The MSP edition shows licensed or trial wording, and adds the expiry row only
				// when unlicensed. Other editions show licensed or free and never show the expiry.
				if (AppGlobal.getEdition().isMsp()) {
					if (licensed)
						edition = AppGlobal.getAppConstants().licensedMspEdition();
					else
						edition = AppGlobal.getAppConstants().mspTrailEdition();

					sb.append("<tr><td valign=\"top\" >").append(AppGlobal.getAppConstants().edition())
					.append(":</td><td valign=\"top\" >").append(edition).append("</td></tr>");

					if (!licensed){
						sb.append("<tr><td valign=\"top\" >").append(AppGlobal.getAppConstants().expire())
						.append(":</td><td valign=\"top\" >").append(expire).append("</td></tr>");
					}
				} else {
					if (licensed)
						edition = AppGlobal.getAppConstants().licensedStandardEdition();
					else
						edition = AppGlobal.getAppConstants().freeEdition();
					
					sb.append("<tr><td valign=\"top\" >").append(AppGlobal.getAppConstants().edition())
					.append(":</td><td valign=\"top\" >").append(edition).append("</td></tr>");
				}
				sb.append("</table>");
						
				
				container.add(new Html(sb.toString()));
				
			}
			
		});
		

		final ConfirmDialog dialog = new ConfirmDialog(container, true) {

			@Override
			public void doOk() {
			}
		};
		
		dialog.setHeading(AppGlobal.getAppConstants().aboutHelpdesk());
		// An empty button string removes the default buttons; the single button added below only
		// closes the dialog.
		dialog.setButtons(""); // hide default buttons
		dialog.setLayout(new FitLayout());
		dialog.setAutoSize(false);
		dialog.setSize(450, 350);

		dialog.setButtonAlign(HorizontalAlignment.CENTER);
		dialog.addButton(new Button(com.allarel.web.client.AppGlobal.getConstants().ok(),
				new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent ce) {
						dialog.hide();
					}
				}));
		dialog.setResizable(false);
		dialog.show();
	}
	
	/**
	 * The latest license dialog, kept so submitAttachments can re-enable its OK button after a
	 * failed upload.
	 */
	private ConfirmDialog confirmDialogApplyLicense;
		
	/**
	 * Builds a multipart POST form with one file field named licenseFile, sent to the
	 * upload_license action of the main servlet. The form's Submit event then asks the main
	 * service for the upload result. In mandatory mode the dialog cannot be closed, cancelled or
	 * dragged, so the only way out is a successful upload.
	 */
	public void showApplyLicenseDialog(boolean mandatory) {
		final FormPanel panel = new FormPanel();
		panel.setBorders(false);
		panel.setBodyBorder(false);
		panel.setHeaderVisible(false);

		String action = AppGlobal.getBaseURL() + "MainServlet.hd?"
				+ "_utp"
				+ "="
				+ "upload_license";
		panel.setAction(action);

		panel.setEncoding(Encoding.MULTIPART);
		panel.setMethod(Method.POST);
		panel.addListener(Events.Submit, new Listener<FormEvent>() {
			public void handleEvent(FormEvent be) {

				submitAttachments();

			}
		});
		final FileUploadField field = new FileUploadField();
		field.setFieldLabel(AppGlobal.getAppConstants().licenseFile());
		field.setName("licenseFile");

		panel.add(field);

		String dlgTitle = AppGlobal.getAppConstants().applyLicense();

		confirmDialogApplyLicense = new ConfirmDialog(panel, true) {
			@Override
			public void doOk() {
				// Submits only when the field value is non-null, and disables OK so the same file
				// is not sent twice while the request runs.
				String fileName = field.getValue();
				if (fileName != null) {
					panel.submit();
					this.getOkButton().setEnabled(false);		
				}
			}
		};
		 confirmDialogApplyLicense.setButtonAlign(HorizontalAlignment.RIGHT);
		 confirmDialogApplyLicense.getOkButton().setText(AppGlobal.getAppConstants().upload());
		 confirmDialogApplyLicense.getCancelButton().setText(AppGlobal.getAppConstants().close());
		
		confirmDialogApplyLicense.setHeading(dlgTitle);
		if(mandatory){			
			confirmDialogApplyLicense.setClosable(false);
			confirmDialogApplyLicense.hideCancelButton();		
			confirmDialogApplyLicense.setDraggable(false);
			
		}
		confirmDialogApplyLicense.setWidth(330);
		confirmDialogApplyLicense.setResizable(false);
		confirmDialogApplyLicense.show();
	}

	/**
	 * A non-empty result reloads the whole application. A null result re-enables OK and shows an
	 * alert. An empty list does nothing, so OK stays disabled.
	 */
	private void submitAttachments() {
		ServiceProvider.getInstance().getMainService().submitAttachCallback(
				new AsyncCallback<ArrayList<Attach>>() {

					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);
					}

					public void onSuccess(ArrayList<Attach> result) {

						if (result != null && result.size() > 0) {
							if( confirmDialogApplyLicense != null ){
								AppGlobal.reload();
							}			
						} else if (result == null) {
							confirmDialogApplyLicense.getOkButton().setEnabled(true);
							AppGlobal.alert(AppGlobal.getAppConstants().uploadFileFailed());
						}
					}
				});
	}
	
	/**
	 * Opens index.html under the host page base URL in a new window. A current customer with a
	 * non-zero id is added as cid; for example, id 42 gives index.html?cid=42.
	 */
	protected Button createDesktopLink() {
		String fontColor = getHeaderFontColor2();		
		String val = "iDesktop";
		if (null != fontColor) {
			val = "<span style=\"color:" + fontColor + "\">" + val
					+ "</span>";
		}
		Button hyperlink = new Button(val);
		hyperlink.setStyleName("app-header-btn");
		
		final String url = GWT.getHostPageBaseURL() + "index.html";
		
		Customer cus = ClientState.getInstance().getCurrentCustomer() ;
		final String url2 = (cus != null && cus.getId() != 0)? url+"?cid="+cus.getId()  : url ;
	
		hyperlink.addSelectionListener(new SelectionListener<ButtonEvent>(){

			@Override
			public void componentSelected(ButtonEvent ce) {
				com.google.gwt.user.client.Window.open(url2, "_blank", "");				
			}			
		});
		return hyperlink;
	}
	

	
	
	/**
	 * Rebuilds the ticket-view menu. Views owned by the current user go after everyone else's, and
	 * each non-empty group ends with a separator. A null view list leaves the menu empty, while an
	 * empty list still gets the manage item.
	 */
	public void refreshTicketViewsMenu(){
		if (_btnTicketView == null)
			return;
		
		_btnTicketView.getMenu().removeAll();
		
		List<TicketView> views = HelpDesk.getInitialData().views; 
		
		if(views != null && views.size()>0){
			List<TicketView> globals = new ArrayList<TicketView>();
			List<TicketView> temps = new ArrayList<TicketView>();
			for(TicketView v : views ){
				// Ownership is decided by equals between the current user and the view's user;
				// every view that does not match goes to the first group.
				if(AppGlobal.getCurrentUser().equals(v.getUser()))
					temps.add(v);
				else
					globals.add(v);				
				
			}
			
			if(globals.size()>0){
				for(TicketView v : globals ){
					String name = SafeHtmlUtils.htmlEscape(String.valueOf(v.getName()));
					// Type 2 gets the grey "global" suffix, type 1 the grey "group" suffix, and
					// any other type shows the escaped name alone.
					if(v.getType() == 2){
						name = name + "<span style=\"color:rgb(195,195,195)\"> - "+AppGlobal.getAppConstants().global()+"</span>";
					}else if(v.getType() == 1 ){
						name = name + "<span style=\"color:rgb(195,195,195)\"> - "+AppGlobal.getAppConstants().group()+"</span>";
					}				
					
					MenuItem item = new MenuItem(name,new SelectionListener<MenuEvent>() {
						
						@Override
						public void componentSelected(MenuEvent ce) {
							TicketView view = (TicketView)ce.getItem().getData("ticketView");				
							openTicketView(view);
						}
					});
					// The listener reads the view back from this data key, so the key names must
					// match.
					item.setData("ticketView", v);		
								
					_btnTicketView.getMenu().add(item);
				}
				
				_btnTicketView.getMenu().add(new SeparatorMenuItem());
			}
			
			if(temps.size()>0){
				for(TicketView v : temps ){
					String name = SafeHtmlUtils.htmlEscape(String.valueOf(v.getName()));
					if(v.getType() == 2){
						name = name + "<span style=\"color:rgb(195,195,195)\"> - "+AppGlobal.getAppConstants().global()+"</span>";
					}else if(v.getType() == 1 ){
						name = name + "<span style=\"color:rgb(195,195,195)\"> - "+AppGlobal.getAppConstants().group()+"</span>";
					}				
					
					MenuItem item = new MenuItem(name,new SelectionListener<MenuEvent>() {
						
						@Override
						public void componentSelected(MenuEvent ce) {
							TicketView view = (TicketView)ce.getItem().getData("ticketView");				
							openTicketView(view);
						}
					});
					item.setData("ticketView", v);					
					_btnTicketView.getMenu().add(item);
				}
				
				_btnTicketView.getMenu().add(new SeparatorMenuItem());
			}
		}
		
		if( views != null){
			MenuItem item = new MenuItem(AppGlobal.getAppConstants().manageTicketViews(),new SelectionListener<MenuEvent>() {
				
				@Override
				public void componentSelected(MenuEvent ce) {					
					showManageTicketViews();					
				}
			});	
		
			_btnTicketView.getMenu().add(item);
		}
		
	
	}
	
	
	
	/**
	 * Adds one item per SLA rule, then a manage item. Each click opens a new closable tab whose
	 * ticket panel pages through the SLA tickets for that rule and loads them when the panel
	 * completes.
	 */
	public void refreshSlaViewsMenu() {
		
		if (_btnSlaView == null)
			return;

		_btnSlaView.getMenu().removeAll();

		// The shared SLA list holds untyped data, so it is cast through a raw List to
		// ModelTicketRule elements.
		for (ModelTicketRule r : (List<ModelTicketRule>) (List) HelpDesk.getInitialData().slaViews.getData()) {
			
			// Declared final so both the click listener and the proxy created in it use this
			// rule's ID.
			final RuleBase ticketRule = r.getTicketRule();
			String name = SafeHtmlUtils.htmlEscape(String.valueOf(ticketRule.getName()));
			MenuItem item = new MenuItem(name, new SelectionListener<MenuEvent>() {

				@Override
				public void componentSelected(MenuEvent ce) {
					
					TabTicketPlain slaPanel = new TabTicketPlain(){
						
						@Override
						protected void onComplete(){
							loadTickets(false);
						}
						
						protected RpcProxy getProxy(){
							return new RpcProxy() {

								@Override
								protected void load(Object loadConfig,
										AsyncCallback callback) {

									// The loader's paging config and the rule ID go to the ticket
									// service, and the loader's callback is wrapped by
									// AppGlobal.getAsyncCallback.
									ServiceProvider
											.getInstance()
											.getTicketService()
											.getSLATickets(
													(PagingLoadConfig) loadConfig,
													ticketRule.getID(),
													com.fentenia.web.client.AppGlobal.getAsyncCallback(callback));
								}

							};
						}
					};

					TabItem item = new TabItem("SLA - " + SafeHtmlUtils.htmlEscape(String.valueOf(ticketRule.getName())));
					item.setLayout(new FitLayout());		
					item.setClosable(true);
					
					item.add(slaPanel);
					HelpDesk.getMainPanel().getMainTabs().add(item);
					HelpDesk.getMainPanel().getMainTabs().setSelection(item);
					
				}
			});
			item.setData("ticketView", ticketRule);			

			_btnSlaView.getMenu().add(item);
		}

			// Always appended last; it opens a fixed 650 by 460 dialog holding an SLARulesPanel,
			// with OK hidden and maximising turned off.
			MenuItem item = new MenuItem( AppGlobal.getAppConstants().manageSlaViews(),
					new SelectionListener<MenuEvent>() {

						@Override
						public void componentSelected(MenuEvent ce) {
							
							
							int w = 650;
							int h = 460;
							
							ConfirmDialog dialog = new ConfirmDialog(true) {

								@Override
								public void doOk() {
									
								}}; 
							dialog.setWidget(new SLARulesPanel( dialog));
							dialog.hideOkButton();
							
							dialog.setAutoSize(false);
							dialog.setSize(w,h);
							dialog.setMaximizable(false);
							dialog.setLayout(new FitLayout());
							dialog.setHeading(TabPreference.getTextByType(19));
							dialog.show();
							
						
						}
					});
			
			_btnSlaView.getMenu().add(item);
	}

	/**
	 * Opens a close-only dialog for managing views; the fixed 680 by 560 size with a fit layout
	 * sizes the panel to the dialog.
	 */
	private void showManageTicketViews(){
		
		ManageTicketViewPanel panel = new ManageTicketViewPanel();
		
		ConfirmDialog dialogTicketViews = new ConfirmDialog(panel, true) {

			@Override
			public void doOk() {
				
				
			}			
		};
		
		dialogTicketViews.hideOkButton();
		dialogTicketViews.setAutoSize(false);
		dialogTicketViews.setSize(680,560);
		dialogTicketViews.setLayout(new FitLayout());
		dialogTicketViews.setHeading(AppGlobal.getAppConstants().ticketView());
		dialogTicketViews.show();
		
	
	}

	/**
	 * Opens a tab whose ticket panel is shaped by the view. Columns from createColumnConfigs are
	 * kept in their order only if the view lists their id. Sorting comes from the view's order
	 * field and direction, and the view's search condition runs on completion.
	 */
	private void openTicketView(final TicketView view) {
		
		final TabItem item = new TabItem(SafeHtmlUtils.htmlEscape(String.valueOf(view.getName())));
		item.setIconStyle("icon-btn-ticket-view");

		item.setLayout(new FitLayout());
		item.setClosable(true);

		final TabTicketPlain ticketPanel = new TabTicketPlain(){
			@Override
			protected List<ColumnConfig> getColumnConfigs() {
				List<ColumnConfig> all = this.createColumnConfigs();
				List<ColumnConfig> temp = new ArrayList<ColumnConfig>();

				for (ColumnConfig c : all) {
					if (view.getColumns().contains(c.getId())) {
						temp.add(c);
					}
				}
				return temp;
			}

			@Override
			protected void createLoader() {
				// The parent loader must be created first so _loader exists before sorting is set
				// on it.
				super.createLoader();
				TicketView.Order order = view.getOrder();
				// Only DESCENDING maps to descending; every other order, null included, sorts
				// ascending.
				_loader.setSortDir(order == TicketView.Order.DESCENDING ? SortDir.DESC	: SortDir.ASC);
				_loader.setSortField(view.getOrderField());

			}
			
			@Override
			public void refreshRequired(){
				// Only marks the tab stale; the Select listener below reloads once the tab is
				// shown again.
				item.setData("refresh", "true");
			}

			@Override
			public void onComplete(){
				if( this.getWestContainer() != null ){
					this.getWestContainer().setHeadingHtml(AppGlobal.getAppConstants().txtSearch());
					this.getWestContainer().setIconStyle("icon-btn-search");
					
				}
				
				this.doSearch(view.getCondition());
			}			
		};

		item.add(ticketPanel);
		HelpDesk.getMainPanel().getMainTabs().add(item);
		HelpDesk.getMainPanel().getMainTabs().setSelection(item);
		
		item.addListener(Events.Select, new Listener<ComponentEvent>() {

			@Override
			public void handleEvent(ComponentEvent be) {
				// Reloads just once per mark and resets the flag, so repeated selections without
				// new changes do not reload again.
				if ("true".equals(item.getData("refresh"))) {
					ticketPanel.loadTickets( false);
					item.setData("refresh", "false");
				}
			}
		});

	}
	
	
}
