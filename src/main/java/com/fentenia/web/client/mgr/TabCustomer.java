/*
 * Builds a customer administration tab: a toolbar, a collapsible search panel in the west region,
 * and a split panel. In the split panel, the upper grid pages through customers fetched from the
 * main service, and the lower panel lists the users of the customer whose row was clicked.
 * Rendering wires these pieces in a fixed order and then loads the first page. Row links and icons
 * open dialogs to add a user, edit or add a customer, change settings, delete, or rebuild indexes.
 * Each dialog is created again on every click and kept in a field so that its panel's submit
 * callback can hide it. The grid click listener, the loader listener and the delete callback all
 * share currentRowIndex.
 */
package com.fentenia.web.client.mgr;

import com.common.client.ui.ClientState;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.LoadEvent;
import com.extjs.gxt.ui.client.data.Loader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.Customer;
import com.fentenia.data.CustomerSearchCondition;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.AdminUserPanel;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;
import com.fentenia.web.client.comm.SplitPanel;
import com.fentenia.web.client.customer.CustomerSettingsPanel;
import com.fentenia.web.client.data.ModelCustomer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content is built in two phases. The constructor only sets the layout and toolbar, while the
 * search panel, loader, grid and user panel are created in render, so _loader, _searchPanel and
 * customerUserPanel stay null until the tab is rendered.
 */
public class TabCustomer extends ContentPanel {

	/**
	 * Pages customers into the grid through the RPC proxy. Searches, the paging toolbar and
	 * refreshes after add, edit and delete all reload it.
	 */
	private BasePagingLoader _loader;
	/**
	 * Bound to _loader with a page size of 30; refresh() reloads the grid after a customer is
	 * added, edited or deleted.
	 */
	private PagingToolBar _pagingToolBar;
	private CustomerSearchPanel _searchPanel;
	/**
	 * Lower half of the split panel; its customer ID is set on a row click, and its own load()
	 * reloads with that ID.
	 */
	private CustomerUserPanel customerUserPanel;
	/**
	 * Holds the grid row whose users are shown in the lower panel, or -1 when none is shown or
	 * the grid has been reloaded since.
	 */
	private int currentRowIndex = -1;
	/**
	 * Each of these holds the most recent dialog of its kind, so that the anonymous panel
	 * callbacks, which run after the dialog has been assigned, can hide it.
	 */
	private ConfirmDialog confirmDialogAdmin;
	private ConfirmDialog confirmDialogEditCustomer;
	private ConfirmDialog confirmDialogAddCustomer;
	private ConfirmDialog confirmDialogCustomerSettings;
	
	/**
	 * Only the border layout and toolbar are set here; the regions are filled in render.
	 */
	public TabCustomer() {
		setHeaderVisible(false);
		setLayout(new BorderLayout());
		setStyleName("customer-panel");
		setTopComponent(createToolBar());
	}
	
	@Override
	public void render(Element target, int index) {
		super.render(target, index);
		initSearchPanel();		
		createSplitPanel();		
		loadCustomers();
		collapseSearchPanel(true);
	}
	
	private void initSearchPanel() {
		// West region 193 pixels wide; it must be collapsible for collapseSearchPanel to collapse
		// and expand it.
		BorderLayoutData customerSearchLayout = new BorderLayoutData(LayoutRegion.WEST, 193);
		customerSearchLayout.setCollapsible(true);
		customerSearchLayout.setMargins(new Margins(1));
		
		// The search panel only reports conditions; this override routes them to searchCustomers,
		// which reloads the grid.
		_searchPanel = new CustomerSearchPanel() {
			@Override
			public void searchCustomer(CustomerSearchCondition cond) {
				searchCustomers(cond);
			}
		};		
		add(_searchPanel, customerSearchLayout);		
	}
	
	/**
	 * Builds the column model, the paging loader, the customer grid and the user panel, and places
	 * the grid and user panel in a split panel. Render ignores the returned panel because it is
	 * already added here.
	 */
	private SplitPanel createSplitPanel() {

		BorderLayoutData layout = new BorderLayoutData(LayoutRegion.CENTER);
		layout.setMargins(new Margins(1));
		
		SplitPanel splitPanel = new SplitPanel();						
		add(splitPanel, layout);
		
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();			
		
		// The RowNumberer is both a column config and a grid plugin (added below); both
		// registrations are needed for row numbers to appear.
		RowNumberer rn = new RowNumberer();		
		configs.add(rn);
		
		ColumnConfig columnName = new ColumnConfig("name", AppGlobal.getAppConstants().labelCustomerName(), 120);
		configs.add(columnName);
		
		// The edition column exists only in the hosted edition, so the columns after it shift
		// position depending on the client state.
		if (ClientState.getInstance().isHostedEdition()) {
			ColumnConfig columnEdition = new ColumnConfig("edition", AppGlobal.getAppConstants().edition(), 80);
			columnEdition.setRenderer(new GridCellRenderer<BeanModel>() {
				
				@Override
				public Object render(BeanModel beanModel, String property, ColumnData config,
						int rowIndex, int colIndex, ListStore<BeanModel> store,
						Grid<BeanModel> grid) {
					
					if (beanModel == null) {
						return "";
					}				
					
					ModelCustomer model = beanModel.getBean();
					if (model != null && model.getCustomer() != null) {
						// Only edition 1 shows the trial label; any other value, for example 0 or
						// 2, shows the standard label.
						short edition = model.getCustomer().getEdition();
						return edition == 1 ? AppGlobal.getAppConstants().trial() : AppGlobal.getAppConstants().standard();					
					} else {
						return "";
					}
				}
			});			
			configs.add(columnEdition);
		}
		
		ColumnConfig columnUsers = new ColumnConfig("numUsers", AppGlobal.getAppConstants().numUsers(), 80);
		configs.add(columnUsers);
		
		ColumnConfig columnTickets = new ColumnConfig("numTickets", AppGlobal.getAppConstants().numTickets(), 80);
		configs.add(columnTickets);
		
		ColumnConfig columnStorage = new ColumnConfig("usedStorage", AppGlobal.getAppConstants().usedStorage(), 90);
		configs.add(columnStorage);
		
		ColumnConfig columnRegisterDate = new ColumnConfig("createDate", AppGlobal.getAppConstants().labelRegisterDate(), 120);		
		configs.add(columnRegisterDate);
		
		ColumnConfig columnStatus = new ColumnConfig("status", AppGlobal.getAppConstants().labelStatus(), 60);
		configs.add(columnStatus);
		
		// Returns an Anchor widget rather than HTML text so that a click handler can be attached;
		// the final model is captured, so the click acts on that row's customer.
		ColumnConfig columnAddUser = new ColumnConfig("addUser", AppGlobal.getAppConstants().actions(), 160);
		columnAddUser.setRenderer(new GridCellRenderer<BeanModel>() {
			
			@Override
			public Object render(BeanModel beanModel, String property, ColumnData config,
					int rowIndex, int colIndex, ListStore<BeanModel> store,
					Grid<BeanModel> grid) {
				
				if (beanModel == null) {
					return "";
				}				
				
				final ModelCustomer model = beanModel.getBean();
				if (model == null || model.getCustomer() == null) {
					return "";
				}
				
				Anchor addUserAnchor = new Anchor(AppGlobal.getAppConstants().addUser());
				addUserAnchor.addClickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						showAddAdminDialog(model.getCustomer());				
					}
				});
				
				return addUserAnchor;
			}
		});
		configs.add(columnAddUser);
		
		final ColumnConfig columnLoginURL = new ColumnConfig("login", AppGlobal.getAppConstants().customerLoginURL(), 240);
		columnLoginURL.setRenderer(new GridCellRenderer<BeanModel>() {

			@Override
			public Object render(BeanModel beanModel, String property, ColumnData config,
					int rowIndex, int colIndex, ListStore<BeanModel> store,
					Grid<BeanModel> grid) {
				
				if (beanModel == null) {
					return "";
				}				
				
				ModelCustomer model = beanModel.getBean();
				if (model == null) {
					return "";
				}
				
				// The domain is converted to text and query-encoded for the URL, then both the URL
				// and the link text are HTML-escaped before being joined into raw markup. For
				// example, the domain "a b" gives customer=a+b. The class customer-login lets the
				// row click listener ignore clicks on this link.
				String domain = String.valueOf(model.getDomain());
				String url = GWT.getHostPageBaseURL() + "main.jsp?customer=" + URL.encodeQueryString(domain); 
				
				String html = "<a class='customer-login' target='_blank' href='" + SafeHtmlUtils.htmlEscape(url) + "'>"
						+ SafeHtmlUtils.htmlEscape(domain) + "</a>";
				return html;
			}
		});
		
		configs.add(columnLoginURL);
		
		// The header "&nbsp;" is a blank header, as for the index column below.
		ColumnConfig columnSettings = new ColumnConfig("settings", "&nbsp;", 80);
		columnSettings.setRenderer(new GridCellRenderer<BeanModel>() {

			@Override
			public Object render(BeanModel beanModel, String property, ColumnData config,
					int rowIndex, int colIndex, ListStore<BeanModel> store,
					Grid<BeanModel> grid) {
				
				if (beanModel == null) {
					return "";
				}
				
				final ModelCustomer model = beanModel.getBean();
				if(model == null || model.getCustomer() == null) {
					return "";
				}
				
				Anchor anchor = new Anchor(AppGlobal.getAppConstants().settings());
				anchor.addClickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						showCustomerSettingsDialog(model.getCustomer());
					}
				});
				
				return anchor;
			}
		});		
		configs.add(columnSettings);
		
		ColumnConfig columnIndex = new ColumnConfig("Index", "&nbsp;", 90);
		columnIndex.setRenderer(new GridCellRenderer<BeanModel>() {

			@Override
			public Object render(BeanModel beanModel, String property, ColumnData config,
					int rowIndex, int colIndex, ListStore<BeanModel> store,
					Grid<BeanModel> grid) {
				
				// The anchor label is fixed English text, and the click passes this row's customer
				// to rebuildIndex2.
				final ModelCustomer model = beanModel.getBean();
				
				Anchor anchorIndex = new Anchor("Rebuild Indexes");
				anchorIndex.addClickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						rebuildIndex2(model.getCustomer());						
					}
				});
				return anchorIndex;
			}
		});
		configs.add(columnIndex);
		
		// Icon column that is also registered as a plugin. onClick looks up the row's model by
		// index in the grid's store at click time rather than at render time.
		RowAction editRowAction = new RowAction("./img/hd/icon_edit.gif") {

			@Override
			public void onClick(GridEvent ge) {
				ModelCustomer model = (ModelCustomer) ((BeanModel) ge.getGrid().getStore()
						.getAt(ge.getRowIndex())).getBean();
				showEditCustomerDialog(model.getCustomer());
				
			}			
		};
		
		configs.add(editRowAction);
		
		RowAction delRowAction = new RowAction("./img/hd/icon_delete.gif") {

			@Override
			public void onClick(GridEvent ge) {
				// Asks for confirmation, showing the customer name between brackets; if the user
				// cancels, the method returns before any service call is made.
				if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete() + " [ " 
						+ ((ModelCustomer) ((BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex())).getBean()).getCustomer().getName()
						+ " ]")){
					return;
				}
				
				ModelCustomer model = (ModelCustomer) ((BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex())).getBean();
				removeCustomer(model.getCustomer());
				
			}
			
		};
		
		configs.add(delRowAction);
		
		ColumnModel columnModel = new ColumnModel(configs);
		
		// Forwards the paging config unchanged to getCustomers, including any "condition" property
		// set by searchCustomers; AppGlobal.getAsyncCallback wraps the loader's callback.
		final RpcProxy proxy = new RpcProxy() {

			@Override
			protected void load(Object loadConfig, AsyncCallback callback) {
				ServiceProvider.getInstance().getMainService().getCustomers(
						(PagingLoadConfig)loadConfig,
						AppGlobal.getAsyncCallback(callback));
				
			}
		};
		
		_loader = new BasePagingLoader(proxy, new BeanModelReader());
		// After every load, row indexes may point to different customers, so the remembered row is
		// cleared and the next click loads users again.
		_loader.addListener(Loader.Load, new Listener<LoadEvent>() {
			
			@Override
			public void handleEvent(LoadEvent event) {
				currentRowIndex = -1;
			}
		});
		// The page size of 30 matches the configs that searchCustomers and loadCustomerUsers
		// build.
		_pagingToolBar = new PagingToolBar(30);
		_pagingToolBar.bind(_loader);
		UIUtils.setRefreshButtonText(_pagingToolBar);
		
		ListStore<BeanModel> store = new ListStore<BeanModel>(_loader);
		
		// After a user is deleted or edited, the lower panel reloads with the customer ID it
		// already holds.
		customerUserPanel = new CustomerUserPanel() {
			@Override
			protected void deleteUserCallback() {
				customerUserPanel.load();
			}
			
			@Override
			protected void editUserCallback(User user) {
				customerUserPanel.load();				
			}
		};	
		
		final Grid<BeanModel> grid = new Grid<BeanModel>(store, columnModel);
		grid.addPlugin(rn);
		grid.addPlugin(editRowAction);
		grid.addPlugin(delRowAction);
		grid.setLoadMask(true);
		grid.addListener(Events.RowClick, new Listener<GridEvent>() {
			
			@Override
			public void handleEvent(GridEvent event) {
				
				// clicks on the login link must not change the selected customer
				if ("customer-login".equals(event.getTarget().getClassName())) {
					return;
				}				
				
				BeanModel beanModel = (BeanModel) event.getGrid().getStore().getAt(event.getRowIndex());
				// Clicking the row that is already selected does nothing, so the user list is not
				// reloaded. The index goes back to -1 after a delete or a grid load so that the next
				// click always loads again.
				if (beanModel == null || event.getRowIndex() == currentRowIndex) {
					return;
				}
				
				// The index is remembered before the load starts, so a second click on the same
				// row while loading is also ignored.
				currentRowIndex = event.getRowIndex();
				
				ModelCustomer customer = beanModel.getBean();				
				// The panel's ID is set first so that its later load() calls, such as after a user
				// is edited, use this customer; loadCustomerUsers then fetches the first page with
				// an explicit config.
				customerUserPanel.setCustomerID(customer.getCustomer().getId());
				
				loadCustomerUsers(customer.getCustomer().getId());				
			}
		});
		
		// The grid fills a fit-layout panel, and the paging toolbar sits at its bottom edge.
		final ContentPanel mainPanel = new ContentPanel(new FitLayout());
		mainPanel.setHeaderVisible(false);
		mainPanel.setBottomComponent(_pagingToolBar);
		
		mainPanel.add(grid);
		
		splitPanel.setMainWidget(mainPanel);
		splitPanel.setSecondaryWidget(customerUserPanel);
		
		return splitPanel;
	}
	
	/**
	 * The add button opens the customer dialog with a null customer; the search button toggles the
	 * west region.
	 */
	private ToolBar createToolBar() {
		ToolBar toolBar = new ToolBar();
		
		Button addButton = new Button(AppGlobal.getAppConstants().txtAddCustomer(), new SelectionListener<ButtonEvent>() {
			
			@Override
			public void componentSelected(ButtonEvent ce) {
				showAddCustomerDialog(null);
			}
		});
		
		addButton.setIconStyle("icon-btn-add");		
		toolBar.add(addButton);		
		
		Button searchButton = new Button(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>() {
			
			@Override
			public void componentSelected(ButtonEvent ce) {
				expandSearchPanel();				
			}
		});
		searchButton.setIconStyle("icon-btn-search");		
		
		toolBar.add(new SeparatorToolItem());
		
		toolBar.add(searchButton);
		
		return toolBar;
		
	}
	
	/**
	 * Passing false does not always expand: collapseSearchPanel then toggles the region, so a
	 * second press collapses it again.
	 */
	private void expandSearchPanel() {		
		collapseSearchPanel(false);
	}
	
	/**
	 * Always starts at offset 0 with 30 rows. A null condition sends a config without properties,
	 * so getCustomers receives no "condition" entry.
	 */
	private void searchCustomers(CustomerSearchCondition condition) {
		
		BasePagingLoadConfig config = new BasePagingLoadConfig(0, 30);
		
		if (condition != null) {
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("condition", condition);
			config.setProperties(properties);
		}
		
		_loader.load(config);
	}
	
	private void showAddAdminDialog(final Customer customer) {
		// A row without a customer opens no dialog.
		if (customer == null) {
			return;
		}
		
		// Binds the generic admin-user form to this customer: reply emails, groups and the default
		// time zone all come from the customer.
		final AdminUserPanel adminPanel = new AdminUserPanel() {
			
			@Override
			protected void initReplyEmails() {				
				ServiceProvider.getInstance().getEmailService().getReplyEmails(customer.getId(), new AsyncCallback<List<ReplyEmail>>() {
					
					@Override
					public void onSuccess(List<ReplyEmail> result) {
						handleGetReplyEmails(result);
						
					}
					
					@Override
					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);
					}
				});
			}
			
			@Override
			public User getUser() {
				// Stamps the customer ID and the validated flag on the user the form builds; a
				// null user from the form is passed on unchanged.
				User _u = super.getUser();
				
				if (_u != null) {
					_u.setCustomerID(customer.getId());
					_u.setValidated(true);
					return _u;
				}
				
				return null;
			}
			
			@Override
			public void submitCallback(User id) {				
				customerUserPanel.load();
				
				confirmDialogAdmin.setVisible(false);				
				
			}
			
			@Override
			protected RpcProxy getGroupProxy() {
				
				return new RpcProxy() {
					@Override
					protected void load(Object loadConfig, final AsyncCallback callback) {
						// Keeps any properties already in the config and adds customerID as a
						// string, so an ID of 42 is sent as "42".
						BasePagingLoadConfig config =  (BasePagingLoadConfig) loadConfig;
						
						Map<String, Object> properties = config.getProperties();
						if (properties == null) {
							properties = new HashMap<String, Object>();
						}						
							
						properties.put("customerID", customer.getId() + "");						
						config.setProperties(properties);
						
						ServiceProvider.getInstance().getMainService().getGroups(config,
								AppGlobal.getAsyncCallback(callback));
					}
				};
				
			}	
			
			@Override
			protected void initTimezone() {
				_timeZoneCombo.setSimpleValue(customer.getTimeZoneData());
			}
		};
		
		// OK only starts the submit; the dialog is hidden later from submitCallback.
		confirmDialogAdmin = new ConfirmDialog(adminPanel, true) {
			
			@Override
			public void doOk() {
				adminPanel.doSubmit();				
			}
		};
		
		// Fixed width of 700 pixels with auto width turned off; the heading shows the target
		// customer's name.
		confirmDialogAdmin.setHeading(AppGlobal.getAppConstants().addUser() + " - " + customer.getName());
		confirmDialogAdmin.setAutoWidth(false);
		confirmDialogAdmin.setWidth(700);
		confirmDialogAdmin.show();
	}
	
	private void showEditCustomerDialog(Customer customer) {
		// After the edit is submitted, the current grid page is reloaded so the changed values
		// show, and then the edit dialog is hidden.
		final AddCustomerPanel addPanel = new AddCustomerPanel(customer) {
			
			@Override
			public void submitCallback() {
				_pagingToolBar.refresh();
				confirmDialogEditCustomer.setVisible(false);
			}
		};
		
		confirmDialogEditCustomer = new ConfirmDialog(addPanel, true) {
			
			@Override
			public void doOk() {
				addPanel.doSubmit();
			}
		};
		
		confirmDialogEditCustomer.setHeading(AppGlobal.getAppConstants().editCustomer());
		confirmDialogEditCustomer.setLayout(new FitLayout());
		confirmDialogEditCustomer.setAutoSize(false);
		confirmDialogEditCustomer.setSize(700, 400);		
		confirmDialogEditCustomer.show();				
	}
	
	private void removeCustomer(Customer customer) {
		
		if (customer == null) {
			return;
		}
		
		// Only the exact reply "succeed" counts as success; any other string shows the
		// delete-failed alert and leaves the grid and the user panel unchanged.
		ServiceProvider.getInstance().getMainService().deleteCustomer(customer, new AsyncCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				
				if ("succeed".equals(result)) {					
					_pagingToolBar.refresh();
					
					// The lower panel is reset to ID -1 and reloaded so that it no longer refers
					// to the deleted customer, and the index is cleared so the next row click
					// loads users.
					customerUserPanel.setCustomerID(-1L);
					customerUserPanel.load();
					currentRowIndex = -1;					
					
				} else {
					AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
				}
			}
			
			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}
		});
	}
	
	private void showAddCustomerDialog(Customer customer) {
		// The same form as for editing, but it starts from the given customer, which is null when
		// called from the toolbar.
		final AddCustomerPanel addPanel = new AddCustomerPanel(customer) {
			
			@Override
			public void submitCallback() {
				_pagingToolBar.refresh();
				confirmDialogAddCustomer.setVisible(false);
			}
			
			@Override
			public Customer getCustomer() {
				// New customers are always given status 1; this relies on the form returning a
				// non-null customer.
				Customer _customer = super.getCustomer();
				_customer.setStatus((short) 1);
				
				return _customer;
			}
		};
		
		confirmDialogAddCustomer = new ConfirmDialog(addPanel, true) {
			
			@Override
			public void doOk() {
				addPanel.doSubmit();
			}
		};
		
		confirmDialogAddCustomer.setHeading(AppGlobal.getAppConstants().addCustomer());
		confirmDialogAddCustomer.setLayout(new FitLayout());
		confirmDialogAddCustomer.setAutoSize(false);
		confirmDialogAddCustomer.setSize(700, 400);		
		confirmDialogAddCustomer.show();	
	}
	
	/**
	 * Loads with the loader's own default config and needs render to have run first, because
	 * _loader is created in createSplitPanel.
	 */
	public void loadCustomers() {
		_loader.load();
	}
	
	/**
	 * true always collapses the west region. false toggles it according to the search panel's
	 * current state, and does nothing if the search panel has not been created yet.
	 */
	public void collapseSearchPanel(boolean collapse) {
		
		BorderLayout layout = (BorderLayout) getLayout();
		
		if (collapse) {
			layout.collapse(LayoutRegion.WEST);
			return;
		}
		
		if (_searchPanel != null) {
			if (_searchPanel.isExpanded()) {
				layout.collapse(LayoutRegion.WEST);
			} else {
				layout.expand(LayoutRegion.WEST);
			}
		}
	}
	
	/**
	 * Always requests the first 30 users and passes the customer ID as a string property, the same
	 * form that the group proxy uses.
	 */
	private void loadCustomerUsers(long customerID) {
		BasePagingLoader loader = customerUserPanel.getLoader();				
		BasePagingLoadConfig config = new BasePagingLoadConfig(0, 30);
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("customerID", customerID + "");
		config.setProperties(properties);							
				
		loader.load(config);
	}
	
	private void showCustomerSettingsDialog(Customer customer) {
		// The settings panel's submit callback only hides the dialog; the customer grid is not
		// refreshed.
		final CustomerSettingsPanel settingsPanel = new CustomerSettingsPanel(customer) {
			
			@Override
			protected void submitCallback() {
				confirmDialogCustomerSettings.setVisible(false);				
			}

		};
		
		confirmDialogCustomerSettings = new ConfirmDialog(settingsPanel, true) {
			
			@Override
			public void doOk() {
				settingsPanel.doSubmit();				
			}
		};
		
		confirmDialogCustomerSettings.setAutoSize(false);
		confirmDialogCustomerSettings.setLayout(new FitLayout());
		confirmDialogCustomerSettings.setSize(680, 560);			
		confirmDialogCustomerSettings.setHeading(AppGlobal.getAppConstants().customerSettings());
		confirmDialogCustomerSettings.show();
	}
	
	/**
	 * Success shows an alert naming the customer. Failure shows a fixed message and does not go
	 * through AppGlobal.handleRequestException, unlike the other service calls here.
	 */
	private void rebuildIndex2(final Customer customer) {
		ServiceProvider.getInstance().getMainService().rebuildIndex(customer, new AsyncCallback<Void>() {
			
			@Override
			public void onSuccess(Void result) {
				AppGlobal.alert("Indexes have been rebuilt for customer " + customer.getName());
				
			}
			
			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.alert("Failed to rebuild index.");				
			}
		});		
	}
	
}
