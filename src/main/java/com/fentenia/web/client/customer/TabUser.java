/*
 * Builds the user tab. It gives the base tab an RPC proxy that pages users from the user service,
 * a paging config for searches, and a toolbar for filtering by role, adding users, searching, bulk
 * import and deleting. Loads go through the shared loader, whose last config, sort field and sort
 * direction carry over between requests. Role filters travel as a "roles" property and search
 * conditions as a "condition" property. Add and import actions open ConfirmDialogs; when an action
 * completes, the dialog is hidden and the paging toolbar refreshes so the current page reloads.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.ClientState;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.button.SplitButton;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.menu.SeparatorMenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.User;
import com.fentenia.data.UserImportAD.UserImportAdOption;
import com.fentenia.data.UserSearchCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.TabUserBase;
import com.fentenia.web.client.comm.UserPanelBase;
import com.fentenia.web.client.data.ModelUser;

import java.util.HashMap;
import java.util.Map;

public class TabUser extends TabUserBase {
	/**
	 * Each dialog field is reassigned every time its dialog opens, and the callbacks below reach
	 * the dialog through the field, so they act on the most recently opened one.
	 */
	ConfirmDialog confirmDialogImportAd;
	ConfirmDialog confirmDialogImportCsv;
	protected ConfirmDialog confirmDialogAddUser;
	
	public TabUser() {
		super();
	}
	
	@Override
	protected boolean isEditable() {
		return true;
	}

	@Override
	protected boolean isDeletable() {
		return true;
	}
	
	@Override
	protected RpcProxy getProxy() {
		// The proxy passes the loader's config through unchanged, so the offset, limit, sort and
		// any roles, group or condition properties set below reach getUsers as they are.
		return new RpcProxy<PagingLoadResult<ModelUser>>() {
			@Override
			public void load(Object loadConfig, AsyncCallback callback) {
				ServiceProvider.getInstance().getUserService().getUsers((PagingLoadConfig)loadConfig, callback);
			}
		};
	}

	/**
	 * Reuses the last request so the page size carries over; a new search starts at offset 0. The
	 * values 0 and 30 apply only before anything has loaded.
	 */
	@Override
	protected BasePagingLoadConfig getPagingLoadConfig(UserSearchCondition usc) {
		BasePagingLoadConfig config = (BasePagingLoadConfig) loader.getLastConfig();
		if (config == null) {
			config = new BasePagingLoadConfig(0, 30);
		}
		config.setSortDir(loader.getSortDir());
		config.setSortField(loader.getSortField());
		config.setOffset(0);
		// Any earlier search condition is removed first, so a null usc gives a load without a
		// condition rather than a repeat of the last search.
		config.remove("condition");
		if (usc != null) {
			// The condition is added to the existing property map when there is one, which keeps
			// properties such as roles or group from the last request.
			Map properties = config.getProperties();
			if (properties == null) {
				properties = new HashMap<String, Object>();
			}
			properties.put("condition", usc);
			config.setProperties(properties);
		}
		return config;
	}

	@Override
	protected ToolBar getToolBar() {
		ToolBar toolbar = new ToolBar();
		// The main part of the split button reloads all users, and its text shows which filter
		// from the menu was picked last.
		final SplitButton button = new SplitButton(AppGlobal.getAppConstants().txtAll(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				load();
			}
		});
		button.setIconStyle("icon-btn-user");
		Menu buttonMenu = new Menu();
		MenuItem item = new MenuItem(AppGlobal.getAppConstants().txtAll(), new SelectionListener<MenuEvent>() {
			@Override
			public void componentSelected(MenuEvent ce) {
				button.setText(AppGlobal.getAppConstants().txtAll());
				load();
			}
		});
		item.setIconStyle("icon-btn-user");
		buttonMenu.add(item);
		buttonMenu.add(new SeparatorMenuItem());
		
		// The Admin, Technician and End User entries each list the users of their role, sorted by
		// userName ascending, from the last request with no condition.
		item = new MenuItem(AppGlobal.getAppConstants().txtAdmin(), new SelectionListener<MenuEvent>() {
			@Override
			public void componentSelected(MenuEvent ce) {
				button.setText(AppGlobal.getAppConstants().txtAdmin());
				// The sort is set on the loader first because getPagingLoadConfig copies the
				// loader's sort field and direction into the config; setting roles then replaces
				// any roles value carried over from the last request.
				loader.setSortField("userName");
				loader.setSortDir(SortDir.ASC);
				BasePagingLoadConfig config = getPagingLoadConfig(null);
				config.set("roles", "1");
				loader.load(config);
			}
		});
		item.setIconStyle("icon-btn-tech");
		buttonMenu.add(item);
		
		item = new MenuItem(AppGlobal.getAppConstants().labelTechnician(), new SelectionListener<MenuEvent>() {
			@Override
			public void componentSelected(MenuEvent ce) {
				button.setText(AppGlobal.getAppConstants().labelTechnician());
				loader.setSortField("userName");
				loader.setSortDir(SortDir.ASC);
				BasePagingLoadConfig config = getPagingLoadConfig(null);
				config.set("roles", "2");
				loader.load(config);
			}
		});
		item.setIconStyle("icon-btn-tech");
		buttonMenu.add(item);
		
		item = new MenuItem(AppGlobal.getAppConstants().txtEndUser(), new SelectionListener<MenuEvent>() {
			@Override
			public void componentSelected(MenuEvent ce) {
				button.setText(AppGlobal.getAppConstants().txtEndUser());
				loader.setSortField("userName");
				loader.setSortDir(SortDir.ASC);
				BasePagingLoadConfig config = getPagingLoadConfig(null);
				config.set("roles", "3");
				loader.load(config);
			}
		});
		
		item.setIconStyle("icon-btn-client");
		buttonMenu.add(item);
		button.setMenu(buttonMenu);
		toolbar.add(button);
		toolbar.add(new SeparatorToolItem());
		
		// Add user button
		toolbar.add(getItemAdd());
		toolbar.add(new SeparatorToolItem());
		
		// search button
		toolbar.add(getItemSearch());
		
		// Unless user import is enabled and the current user is an admin, no import button is
		// added and the toolbar goes from search straight to delete.
		if ((ClientState.getInstance().userImportEnabled()) && (ClientState.getInstance().isAdmin())) {
			Button importUserButton = new Button(AppGlobal.getAppConstants().bulkImport());
			importUserButton.setIconStyle("icon-btn-bulk-import");
			Menu menu = new Menu();
			item = new MenuItem(AppGlobal.getAppConstants().importFromCsv(), new SelectionListener<MenuEvent>() {
				@Override
				public void componentSelected(MenuEvent ce) {
					showImportCsvDialog();
				}
			});
			item.setIconStyle("icon-btn-csv");
			menu.add(item);
			menu.add(new SeparatorMenuItem());
			item = new MenuItem(AppGlobal.getAppConstants().importFromAd(), new SelectionListener<MenuEvent>() {
				@Override
				public void componentSelected(MenuEvent ce) {
					showImportAdDialog();
				}
			});
			item.setIconStyle("icon-btn-ad");
			menu.add(item);
			importUserButton.setMenu(menu);
			toolbar.add(new SeparatorToolItem());
			toolbar.add(importUserButton);
		}
		
		// Delete button
		Button button2 = new Button(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				deleteUsers();
			}
		});
		button2.setIconStyle("icon-btn-delete");
		toolbar.add(new SeparatorToolItem());
		toolbar.add(button2);
		UIUtils.attachHelp(toolbar, "doc/helpdesk/help/users.html");
		
		return toolbar;
	}
	
	private void showImportAdDialog() {
		// The dialog and the import call share this callback, and onYes starts the AD import with
		// a freshly created UserImportAdOption. A failure calls setButtonStatus(true, true) and
		// shows the error inside the still-open dialog; success hides the dialog and reloads the
		// current page.
		final AsyncCallback callback = new AsyncCallback<Object>() {
			@Override
			public void onFailure(Throwable exception) {
				confirmDialogImportAd.setButtonStatus(true, true);
				confirmDialogImportAd.setError(AppGlobal.handleException(exception, "Failed to get users from Active Directory."));
			}
			
			@Override
			public void onSuccess(Object userDomain) {
				confirmDialogImportAd.hide();
				pagingToolBar.refresh();
			}
		};
		confirmDialogImportAd = new ConfirmDialog(callback, true) {
			@Override
			protected void onYes() {
				ServiceProvider.getInstance().getImportService().importUsers(new UserImportAdOption(), callback);
			}
		};
		confirmDialogImportAd.setHeading(AppGlobal.getAppConstants().bulkImport());
		confirmDialogImportAd.setAutoWidth(false);
		confirmDialogImportAd.setWidth(420);
		confirmDialogImportAd.show();
	}

	/**
	 * The CSV import panel in a dialog: OK imports the chosen file and the pasted text; once the
	 * users are in, the dialog closes and the grid's current page reloads.
	 */
	private void showImportCsvDialog() {
		final ImportUserPanelCsv panel = new ImportUserPanelCsv() {
			@Override
			protected void importCallback() {
				confirmDialogImportCsv.hide();
				pagingToolBar.refresh();
			}
		};
		confirmDialogImportCsv = new ConfirmDialog(panel, true) {
			@Override
			protected void doOk() {
				panel.doSubmit();
			}
		};
		UIUtils.attachHelp(confirmDialogImportCsv, "doc/helpdesk/help/csv_format.html");
		confirmDialogImportCsv.setHeading(AppGlobal.getAppConstants().bulkImport());
		confirmDialogImportCsv.setAutoWidth(false);
		confirmDialogImportCsv.setWidth(570);
		confirmDialogImportCsv.show();
	}
	
	/**
	 * Gives one menu entry per role, and each entry opens an empty form through addUser with
	 * roleID 1, 2 or 3.
	 */
	protected Button getItemAdd() {
		Button button = new Button(AppGlobal.getAppConstants().txtAddUser());
		Menu buttonMenu = new Menu();
		button.setMenu(buttonMenu);
		
		buttonMenu.add(new MenuItem(AppGlobal.getAppConstants().addAdmin(), new SelectionListener<MenuEvent>() {
			@Override
			public void componentSelected(MenuEvent ce) {
				addUser(null, 1);
			}
		}));
		
		buttonMenu.add(new MenuItem(AppGlobal.getAppConstants().addTechnician(), new SelectionListener<MenuEvent>() {
			@Override
			public void componentSelected(MenuEvent ce) {
				addUser(null, 2);
			}
		}));
		
		buttonMenu.add(new MenuItem(AppGlobal.getAppConstants().addEndUser(), new SelectionListener<MenuEvent>() {
			@Override
			public void componentSelected(MenuEvent ce) {
				addUser(null, 3);
			}
		}));
		button.setIconStyle("icon-btn-add-user");
		
		return button;
	}

	// roleID: 1 admin, 2 technician, 3 end user
	protected void addUser(User editUser, int roleID) {
		UserPanelBase userPanel = null;
		// An existing end user gets the client panel whatever roleID says; otherwise roleID picks
		// the panel, and any value outside 1 to 3 leaves userPanel null so nothing opens. For
		// example, addUser(endUser, 1) opens a ClientPanel and addUser(null, 4) does nothing.
		if ((editUser != null) && (editUser.isEndUser())) {
			userPanel = new ClientPanel(editUser);
		} else if (roleID == 1) {
			userPanel = new AdminPanel(editUser);
		} else if (roleID == 2) {
			userPanel = new TechPanel(editUser);
		} else if (roleID == 3) {
			userPanel = new ClientPanel(editUser);
		}
		if (userPanel != null) {
			// Copied to a final local so that the listener and doOk can reach it.
			final UserPanelBase panel = userPanel;
			// the panel fires Complete once the user is stored
			panel.addListener(Events.Complete, new Listener<BaseEvent>() {
				public void handleEvent(BaseEvent be) {
					confirmDialogAddUser.hide();
					pagingToolBar.refresh();
				}
			});
			// The panel is wrapped in a LayoutContainer so that, for technicians, the container
			// can scroll vertically inside the fixed-size dialog.
			LayoutContainer container = new LayoutContainer();
			container.add((Widget) panel);
			container.setLayoutOnChange(true);
			confirmDialogAddUser = new ConfirmDialog(container, true) {
				@Override
				protected void doOk() {
					// The panel checks its fields and makes no call when one is wrong.
					panel.doSubmit();
				}
			};
			confirmDialogAddUser.setHeading(getDialogHeading());
			// Technician panel gets a fixed size with vertical scrolling
			if (roleID == 2) {
				container.setScrollMode(Scroll.AUTOY);
				confirmDialogAddUser.setAutoSize(false);
				confirmDialogAddUser.setLayout(new FitLayout());
				confirmDialogAddUser.setSize(700, 560);
			} else {
				// Other roles keep an automatic height and fix only the width, at 700.
				confirmDialogAddUser.setAutoWidth(false);
				confirmDialogAddUser.setWidth(700);
			}
			confirmDialogAddUser.show();
		}
	}

	@Override
	public void load() {
		// Unlike getPagingLoadConfig, this always starts fresh at offset 0 with 30 rows and no
		// search condition, and keeps only the loader's sort. Role 0 is added to the roles list
		// only when the current user's id is 0. The group value "-1" is sent as it is.
		BasePagingLoadConfig loadConfig = new BasePagingLoadConfig(0, 30);
		loadConfig.setSortDir(loader.getSortDir());
		loadConfig.setSortField(loader.getSortField());
		Map params = new HashMap();
		if (ClientState.getInstance().getUser().getId() == 0) {
			params.put("roles", "1,2,3,0");
		} else {
			params.put("roles", "1,2,3");
		}
		params.put("group", "-1");
		loadConfig.setProperties(params);
		loader.load(loadConfig);
	}
}
