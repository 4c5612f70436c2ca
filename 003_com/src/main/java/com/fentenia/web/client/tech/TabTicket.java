/*
 * Builds the ticket list tab: a west card panel that switches between label navigation and an
 * advanced filter, and a center grid of tickets with a detail view and an action toolbar. The
 * loader's RPC proxy turns each load config into a ticket service query. Every list refresh
 * assembles a TicketSearchCondition from two pieces of shared state: the quick filter key stored
 * as data on the filter split button, and the label selected in the label panel. The UI is built
 * asynchronously after render, and the complete flag keeps loadTickets from running before then.
 * Menus for labels and agents are fetched lazily and cached by flags kept as this component's own
 * data.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.ClientState;
import com.common.client.ui.CommonClientBundle;
import com.common.client.ui.UIUtils;
import com.allarel.web.client.ticket.TicketAssetPanel;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.BoxComponentEvent;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.DateWrapper;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Dialog;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Label;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.button.SplitButton;
import com.extjs.gxt.ui.client.widget.button.ToolButton;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.CardLayout;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.menu.CheckMenuItem;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.menu.SeparatorMenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Element;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.fentenia.data.Condition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketFilter;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;
import com.fentenia.data.UserCondition;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.CannedReplyPanel;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.SimpleCheckBox;
import com.fentenia.web.client.comm.TicketFilterPanel;
import com.fentenia.web.client.comm.TicketGridBase;
import com.fentenia.web.client.comm.TicketLabelPanel;
import com.fentenia.web.client.comm.TicketPanel;
import com.fentenia.web.client.comm.TicketWithDetailPanel;
import com.fentenia.web.client.data.ModelTicket;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Adds labels, quick filters, bulk actions (assign, label, edit, delete, spam and non-ticket
 * marks) and ticket creation on top of TicketGridBase's grid columns and helpers.
 */
public class TabTicket extends TicketGridBase {

	/**
	 * Grid of BeanModel rows whose beans are ModelTicket; its selection model drives every bulk
	 * action.
	 */
	protected Grid<BeanModel> _ticketGrid;
	/**
	 * Paging loader built in createLoader; every list refresh goes through it with a fresh or
	 * reused load config.
	 */
	protected BasePagingLoader _loader;
	/**
	 * Card-layout panel in the west region holding the label panel and the filter panel; only one
	 * is shown at a time.
	 */
	protected ContentPanel westContainer;
	protected TicketFilterPanel ticketFilterPanel;
	protected TicketWithDetailPanel ticketWithDetailPanel;
	protected ToolBar toolbar;
	protected Button createTicketButton;
	protected Button applyLabelButton;
	protected Button bulkEditButton;
	protected Button _btnReportSpam;
	protected Button _btnUnreportSpam;
	/**
	 * Quick filter button; its "filter" data holds the current filter key ("unclosed", "closed",
	 * "open", "on_hold", "solved", "last_week", "last_month" or null) that buildFilterCondition
	 * and refreshToolBar read.
	 */
	protected SplitButton _filterButton;
	/**
	 * Drop-down of the create button, filled from the initial ticket types by fillTypeMenu.
	 */
	protected Menu _typeMenu;
	protected TextField<String> searchField;
	protected Button _nonTicketButton;
	protected Button _emptyButton;
	/**
	 * Error notice on the toolbar, shown by refreshToolBar only when storage is not available.
	 */
	protected Label storageExceedMsg;
	/**
	 * West label navigator; its selected label string or label ID feeds buildLabelCondition and
	 * controls the spam, trash and non-ticket toolbar states.
	 */
	protected TicketLabelPanel _ticketLabelPanel;
	/**
	 * Set at the end of the first two build steps; loadTickets does nothing until it is true.
	 */
	protected boolean complete = false;

	/**
	 * Container of the center region; its content is replaced by
	 * different panels.
	 */
	private LayoutContainer _centerContainer;
	/**
	 * Bulk edit dialog of the latest editTickets call; each call replaces it.
	 */
	private ConfirmDialog confirmDialogEditTickets;

	/**
	 * Sets a BorderLayout so build can later place the label/filter panel in WEST and the ticket
	 * views in CENTER; layout on change makes later adds and removes relayout at once.
	 */
	public TabTicket() {
		setStyleName("ticket-panel");
		/* layout */
		setHeaderVisible(false);
		this.setLayout(new BorderLayout());
		this.setLayoutOnChange(true);
	}

	/**
	 * Defers building the UI to a GWT.runAsync callback, so the code for it can load as a split
	 * point; if that load fails only an alert is shown, build never runs and complete stays false.
	 */
	@Override
	public void onRender(Element parent, int index) {
		super.onRender(parent, index);
		GWT.runAsync(new RunAsyncCallback() {
			public void onSuccess() {
				build();
			}

			public void onFailure(Throwable reason) {
				UIUtils.showAlert("Error", "Error to initialize ui");
			}
		});
	}

	/**
	 * Order matters: createWest creates _ticketLabelPanel, which createMain's toolbar state and
	 * onComplete both rely on, and complete is set before the cookie ticket is opened so
	 * loadTickets calls from that point on take effect.
	 */
	protected void build() {
		createWest();
		createMain();
		complete = true;
		// A ticket id left in the _Tid cookie opens that ticket once the UI is built. The cookie
		// is removed after the viewTicket call, or when it does not hold a number.
		String ticketId = AppCookie.getCookie("_Tid");
		if (ticketId != null) {
			try {
				long tid = Long.parseLong(ticketId);
				ticketWithDetailPanel.viewTicket(tid);
				AppCookie.removeCookie("_Tid");
			} catch (NumberFormatException nfe) {
				AppCookie.removeCookie("_Tid");
				AppGlobal.alert(AppGlobal.getAppConstants().getTicketFailed());
			}
		}
		onComplete();
	}

	/**
	 * Selecting the first label makes the label panel call back applyLabel, which runs
	 * loadLabelTickets and fills the grid for the first time.
	 */
	protected void onComplete() {
		_ticketLabelPanel.selectLabel(0);
	}

	/**
	 * The west region starts at 193 pixels but setSize(200) then sets it to 200; it is
	 * collapsible, floatable and split with a resize bar, with the collapse tool hidden.
	 */
	protected void createWest() {
		BorderLayoutData data = new BorderLayoutData(LayoutRegion.WEST, 193f);
		data.setCollapsible(true);
		data.setMargins(new Margins(1));
		data.setFloatable(true);
		data.setSplit(true);
		data.setSize(200);
		data.setHideCollapseTool(true);

		westContainer = new ContentPanel(new CardLayout());
		westContainer.setBorders(false);
		westContainer.setBodyBorder(false);
		westContainer.setStyleName("ticket-panel-side-box");
		westContainer.setStyleAttribute("padding", "1px");
		westContainer.setHeaderVisible(false);

		// The filter panel's doFilter hook is routed to this class's doFilter, which loads the
		// grid with the built TicketFilter.
		this.ticketFilterPanel = new TicketFilterPanel() {
			protected void doFilter(TicketFilter filter) {
				TabTicket.this.doFilter(filter);
			}
		};
		// Hiding the filter panel, or clicking its close tool below, hides the whole WEST region
		// rather than switching back to the label card.
		this.ticketFilterPanel.addListener(Events.Hide, new Listener<BaseEvent>() {
			public void handleEvent(BaseEvent baseEvent) {
				BorderLayout centerBorderLayout = (BorderLayout) TabTicket.this.getLayout();
				centerBorderLayout.hide(LayoutRegion.WEST);
			}
		});
		this.ticketFilterPanel.setBorders(false);
		this.ticketFilterPanel.setFrame(true);
		this.ticketFilterPanel.getHeader().addTool(new ToolButton("x-tool-close", new SelectionListener<IconButtonEvent>() {
			public void componentSelected(IconButtonEvent e) {
				BorderLayout centerBorderLayout = (BorderLayout) TabTicket.this.getLayout();
				centerBorderLayout.hide(LayoutRegion.WEST);
			}
		}));
		westContainer.add(this.ticketFilterPanel);

		// Both applyLabel overloads ignore their argument: loadLabelTickets reads the current
		// selection back from the label panel through getLabel and getLabelID.
		_ticketLabelPanel = new TicketLabelPanel() {
			protected void applyLabel(TicketLabel label) {
				TabTicket.this.loadLabelTickets();
			}

			protected void applyLabel(String label) {
				TabTicket.this.loadLabelTickets();
			}

			protected void addNewLabel(TicketCustomerLabel label) {
				TabTicket.this.addNewLabel(label);
			};

			protected void updateLabel(TicketLabel label) {
				TabTicket.this.updateLabel(label);
			};
		};
		westContainer.add(_ticketLabelPanel);

		((CardLayout) westContainer.getLayout()).setActiveItem(_ticketLabelPanel);
		this.add(westContainer, data);
	}

	/**
	 * Returns a new list holding the base class's column configs, so callers can add to it without
	 * touching the list createColumnConfigs returned.
	 */
	protected List<ColumnConfig> getColumnConfigs() {
		List<ColumnConfig> list = new ArrayList<ColumnConfig>();
		List<ColumnConfig> list2 = this.createColumnConfigs();
		list.addAll(list2);
		return list;
	}

	/**
	 * Sorting is done on the server, starting descending on COLUMN_NAMES[8]. Reusing the load
	 * config lets a plain _loader.load() in loadTickets(false) repeat the last query, filters and
	 * paging included.
	 */
	protected void createLoader() {
		RpcProxy proxy = this.getProxy();
		_loader = new BasePagingLoader(proxy, new BeanModelReader());

		// we have to set Remote Sort explicitly.
		_loader.setRemoteSort(true);
		_loader.setSortField(COLUMN_NAMES[8]);
		_loader.setSortDir(SortDir.DESC);
		_loader.setReuseLoadConfig(true);
	}

	/**
	 * Builds the center region: a fit-layout container holding the ticket detail panel, which
	 * wraps the grid and carries the toolbar on top.
	 */
	protected void createMain() {
		/* container that holds various components */
		this._centerContainer = new LayoutContainer();
		_centerContainer.setLayout(new FitLayout());
		_centerContainer.setLayoutOnChange(true);

		BorderLayoutData data = new BorderLayoutData(LayoutRegion.CENTER);
		data.setMargins(new Margins(1));
		this.add(this._centerContainer, data);

		this.createLoader();
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		/* check box selection */
		final CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
		columns.add(sm.getColumn());
		columns.addAll(this.getColumnConfigs());

		ListStore<BeanModel> store = new ListStore<BeanModel>(this._loader);
		ColumnModel cm = new ColumnModel(columns);

		_ticketGrid = new Grid<BeanModel>(store, cm);
		_ticketGrid.setLoadMask(true);
		_ticketGrid.setStripeRows(true);
		_ticketGrid.setSelectionModel(sm);
		_ticketGrid.addPlugin(sm);
		// The subject column (COLUMN_NAMES[0]) takes the leftover width, never going below 150
		// pixels.
		_ticketGrid.setAutoExpandColumn(COLUMN_NAMES[0]);
		_ticketGrid.setAutoExpandMin(150);
		_ticketGrid.setStripeRows(true);
		
		/* when resize, update the width for subject column */
		_ticketGrid.addListener(Events.Resize, new Listener<BoxComponentEvent>(){
			public void handleEvent(BoxComponentEvent be){
				ColumnConfig subjectConfig = _ticketGrid.getColumnModel().getColumnById(COLUMN_NAMES[0]);
				// The subject column gets the grid width less 764 pixels. For example, a grid 1000
				// wide gives 236.
				subjectConfig.setWidth(be.getWidth() - 764);
			}
		});
		
		// Double-clicking a row opens that ticket in the detail panel and makes sure the WEST
		// region is shown again; a click with no row at that index does nothing.
		_ticketGrid.addListener(Events.RowDoubleClick, new Listener<GridEvent<BeanModel>>() {
			public void handleEvent(GridEvent<BeanModel> be) {
				ModelData md = _ticketGrid.getStore().getAt(be.getRowIndex());
				if (md == null) {
					return;
				}
				final ModelTicket mt = ((ModelTicket) ((BeanModel) md).getBean());
				Ticket t = mt.getTicket();
				ticketWithDetailPanel.viewTicket(t.getID());

				BorderLayout layout = (BorderLayout) TabTicket.this.getLayout();
				layout.show(LayoutRegion.WEST);
			}
		});

		// The detail panel must be created after the grid because it is given the grid; the
		// toolbar is created after it and set as its top component.
		this.ticketWithDetailPanel = this.getTicketWithDetailPanel(_ticketGrid);

		toolbar = createToolBar();

		UIUtils.attachHelp(toolbar, "doc/helpdesk/help/tickets_toolbar.html");

		this.ticketWithDetailPanel.setTopComponent(toolbar);
		_centerContainer.add(ticketWithDetailPanel);
	}

	/**
	 * Picks a detail panel subclass by mode. Both forward unread and hot marks to this class; in
	 * desktop mode the panel also deletes single tickets, opens the report dialog, hides CENTER on
	 * hideTicketDetail and routes reload and refresh hooks here.
	 */
	protected TicketWithDetailPanel getTicketWithDetailPanel(final Grid<BeanModel> grid) {
		if (AppGlobal.isWorkingWithDesktop()) {
			return new TicketWithDetailPanel(_ticketGrid) {
				protected void markUnread(long userId, long ticketId) {
					TabTicket.this.markUnread(userId, ticketId);
				}

				protected void markHot(long ticketId) {
					TabTicket.this.markHot(ticketId);
				}

				protected void hideTicketDetail() {
					BorderLayout layout = (BorderLayout) TabTicket.this.getLayout();
					layout.hide(LayoutRegion.CENTER);
				}

				// After the user confirms, the matching row is taken out of the grid store first
				// (the first row whose ticket ID matches), then the ticket is deleted on the
				// server; the loading indicator is hidden on both outcomes, and a timeout logs the
				// user out.
				protected void deleteTicket(final Ticket ticket) {
					if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
						return;
					}
					AppGlobal.showLoading();
					int count = _ticketGrid.getStore().getCount();
					for (int n = 0; n < count; ++n) {
						BeanModel bm = _ticketGrid.getStore().getAt(n);
						if (bm == null) {
							continue;
						}
						ModelTicket mt = (ModelTicket) bm.getBean();
						Ticket t = mt.getTicket();
						if (t.getID() == ticket.getID()) {
							_ticketGrid.getStore().remove(bm);
							break;
						}
					}
					ServiceProvider.getInstance().getTicketService().deleteTicket(ticket, new AsyncCallback<Void>() {
						public void onFailure(Throwable ex) {
							AppGlobal.hideLoading();
							if (AppGlobal.isServiceTimeout(ex)) {
								AppGlobal.logout();
								return;
							}

							AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
						}

						public void onSuccess(Void arg0) {
							AppGlobal.hideLoading();
						}
					});
				}

				protected void doReport(final Ticket ticket) {
					ReportDialog dlg = new ReportDialog(ticket);
					dlg.setSize(650, 450);
					dlg.setAutoSize(false);
					dlg.setLayout(new FitLayout());
					dlg.show();
				}

				// onDetailReloaded runs before the panel's own reload.
				public void reloadTickets() {
					onDetailReloaded();
					super.reloadTickets();
				}

				private void onDetailReloaded() {
					TabTicket.this.onDetailReloaded();
				}

				public void refreshRequired() {
					TabTicket.this.refreshRequired();
				}
			};
		} else {
			return new TicketWithDetailPanel(grid) {
				protected void markUnread(long userId, long ticketId) {
					TabTicket.this.markUnread(userId, ticketId);
				}

				protected void markHot(long ticketId) {
					TabTicket.this.markHot(ticketId);
				}
			};
		}
	}

	/**
	 * Hook called by the desktop detail panel when it needs a refresh; empty here.
	 */
	protected void refreshRequired() {

	}

	/**
	 * Proxy behind the paging loader: reads "filter" and "condition" from the load config
	 * properties together with sort and paging values, and queries the ticket service as the
	 * current user.
	 */
	protected RpcProxy getProxy() {
		return new RpcProxy() {
			@Override
			public void load(Object loadConfig, final AsyncCallback callback) {
				Map<String, Object> map = ((BasePagingLoadConfig) loadConfig).getProperties();
				final String filter = (String) map.get("filter");
				TicketSearchCondition _condition = (TicketSearchCondition) map.get("condition");
				String sortField = (String) map.get("sortField");
				String sortDir = (String) map.get("sortDir");
				int offset = ((BasePagingLoadConfig) loadConfig).getOffset();
				int limit = ((BasePagingLoadConfig) loadConfig).getLimit();
				ServiceProvider.getInstance().getTicketService().findTickets(AppGlobal.getCurrentUser(), filter, _condition, sortField, sortDir, offset, limit, new AsyncCallback<List<ModelTicket>>() {

					// The loader is told of the failure before a timeout triggers logout, so its
					// load mask is released either way.
					public void onFailure(Throwable ex) {
						callback.onFailure(ex);
						if (AppGlobal.isServiceTimeout(ex)) {
							AppGlobal.logout();
							return;
						}
					}

					public void onSuccess(List<ModelTicket> result) {
						// A null result becomes an empty list, so the grid is cleared rather than
						// left with old rows.
						if (result != null) {
							callback.onSuccess(result);
						} else {
							callback.onSuccess(new ArrayList<ModelTicket>());
						}
					}
				});
			}
		};
	}

	/**
	 * Each filter item stores its key as the button's "filter" data and reloads; the key starts as
	 * "unclosed". The button's main part just reloads with the stored key, and "no filter" stores
	 * null so buildFilterCondition adds no status or date condition. The advanced item opens the
	 * west filter panel instead.
	 */
	private SplitButton createFilterButton() {
		final SplitButton filter = new SplitButton("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + AppGlobal.getAppConstants().unclosed(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				doReloadTickets();
			}
		});
		filter.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.unclosed()));
		filter.setData("filter", "unclosed");
		Menu menu = new Menu();

		MenuItem advancedFilterItem = new MenuItem(AppGlobal.getAppConstants().advancedFilter() + "...", new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				showFilterPanel();
			}
		});
		advancedFilterItem.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.filter()));
		menu.add(advancedFilterItem);

		MenuItem separator1 = new SeparatorMenuItem();
		menu.add(separator1);

		MenuItem noFilterItem = new MenuItem(AppGlobal.getAppConstants().noFilter(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				filter.setData("filter", null);
				doReloadTickets();
			}
		});
		noFilterItem.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.all()));
		menu.add(noFilterItem);

		MenuItem separator2 = new SeparatorMenuItem();
		menu.add(separator2);

		MenuItem m0 = new MenuItem(AppGlobal.getAppConstants().unclosed(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				filter.setData("filter", "unclosed");
				doReloadTickets();
			}
		});
		m0.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.unclosed()));
		menu.add(m0);

		MenuItem m1 = new MenuItem(AppGlobal.getAppConstants().txtSolved(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				filter.setData("filter", "solved");
				doReloadTickets();
			}
		});
		m1.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.solved()));
		menu.add(m1);

		MenuItem m2 = new MenuItem(AppGlobal.getAppConstants().txtClosed(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				filter.setData("filter", "closed");
				doReloadTickets();
			}
		});
		m2.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.closed()));
		menu.add(m2);

		MenuItem m3 = new MenuItem(AppGlobal.getAppConstants().statusOpen(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				filter.setData("filter", "open");
				doReloadTickets();
			}
		});
		m3.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.open()));
		menu.add(m3);

		MenuItem m4 = new MenuItem(AppGlobal.getAppConstants().txtOnHold(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				filter.setData("filter", "on_hold");
				doReloadTickets();
			}
		});
		m4.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.onHold()));
		menu.add(m4);

		MenuItem separator3 = new SeparatorMenuItem();
		menu.add(separator3);

		MenuItem m5 = new MenuItem(AppGlobal.getAppConstants().txtLastWeek(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				filter.setData("filter", "last_week");
				doReloadTickets();
			}
		});
		m5.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.lastWeek()));
		menu.add(m5);

		MenuItem m6 = new MenuItem(AppGlobal.getAppConstants().txtLastMonth(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				filter.setData("filter", "last_month");
				doReloadTickets();
			}
		});
		m6.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.lastMonth()));
		menu.add(m6);

		filter.setMenu(menu);
		return filter;
	}

	/**
	 * Groups the quick filter button, a subject text box and a search split button. Pressing Enter
	 * in the text box opens an advanced search prefilled with the subject; the search button and
	 * its menu item open an empty one.
	 */
	protected HorizontalPanel createFilterSet() {
		_filterButton = createFilterButton();

		searchField = new TextField<String>();
		searchField.setEmptyText(AppGlobal.getAppConstants().filterBySubject());
		searchField.setToolTip(AppGlobal.getAppConstants().filterBySubject());
		searchField.setBorders(false);
		searchField.addKeyListener(new KeyListener() {
			public void componentKeyPress(ComponentEvent ce) {
				if (ce.getKeyCode() == KeyCodes.KEY_ENTER) {
					searchBySubject();
				}
			}
		});

		SplitButton btnSearch = new SplitButton(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				advancedSearch();
			}
		});

		Menu searchMenu = new Menu();
		MenuItem m8 = new MenuItem(AppGlobal.getAppConstants().txtAdvancedSearch(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				advancedSearch();
			}
		});
		m8.setIconStyle("icon-item-advanced-search");
		m8.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));
		searchMenu.add(m8);

		btnSearch.setMenu(searchMenu);
		btnSearch.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));

		HorizontalPanel boxFilter = new HorizontalPanel();
		boxFilter.setStyleName("ticket-search-box");
		boxFilter.setSpacing(0);
		boxFilter.add(_filterButton);
		boxFilter.add(searchField);
		boxFilter.add(btnSearch);

		return boxFilter;
	}

	/**
	 * The create button opens a menu of ticket types; fillTypeMenu runs after the menu is attached
	 * so it can fill it.
	 */
	protected void addCreateTicketButton(final ToolBar tb) {
		/* create new ticket */
		createTicketButton = new Button(AppGlobal.getAppConstants().txtCreateNew());
		createTicketButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.createNew()));
		_typeMenu = new Menu();
		createTicketButton.setMenu(_typeMenu);
		tb.add(createTicketButton);
		fillTypeMenu();
	}

	protected void addDeleteTicketButton(final ToolBar tb) {
		Button btn = new Button(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				deleteTickets();
			}
		});
		btn.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.delete()));
		tb.add(btn);
	}

	/**
	 * The label menu is loaded on mouse-over and again when shown, but loadLabels fetches only
	 * while the "labels" cache flag is not "true". Checked labels are applied when the button
	 * loses focus, as one call for the whole checked set.
	 */
	protected void addLabelButton(final ToolBar tb) {
		applyLabelButton = new Button(AppGlobal.getAppConstants().txtLabel());
		final Menu menu = new Menu();
		menu.setWidth(250);
		applyLabelButton.setMenu(menu);
		applyLabelButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.label()));
		applyLabelButton.addListener(Events.OnMouseOver, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent ce) {
				TabTicket.this.loadLabels(menu);
			}
		});
		menu.addListener(Events.Show, new Listener<BaseEvent>() {
			public void handleEvent(BaseEvent be) {
				TabTicket.this.loadLabels(menu);
			}
		});

		applyLabelButton.addListener(Events.OnBlur, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent be) {
				TabTicket.this.applyCheckedLabels(menu);
			}
		});

		tb.add(applyLabelButton);
	}

	/**
	 * Bulk edit opens editTickets for the rows selected at click time.
	 */
	protected void addEditButton(final ToolBar tb) {
		bulkEditButton = new Button(AppGlobal.getAppConstants().bulkEdit(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				editTickets();
			}
		});
		bulkEditButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.edit()));
		tb.add(bulkEditButton);
	}
	
	/**
	 * Collects the User stored on every checked CheckMenuItem, skipping separators and other
	 * items, and passes the whole list to assignTickets. An empty list is passed when nothing is
	 * checked.
	 */
	private void assignToCheckedAgents(Menu menu) {
		int ni = menu.getItemCount();
		ArrayList<User> assignTos = new ArrayList<User>();
		for (int n = 0; n < ni; ++n) {
			if (!(menu.getItem(n) instanceof CheckMenuItem)) {
				continue;
			}
			CheckMenuItem cmi = (CheckMenuItem) menu.getItem(n);
			if (!cmi.isChecked()) {
				continue;
			}
			User u = (User) cmi.getData("agent");
			assignTos.add(u);
		}
		assignTickets(assignTos);
	}

	/**
	 * Items stay open on click so several agents can be checked; each check or uncheck sends an
	 * assignment at once with the current checked set.
	 */
	private void addAgentMenuItem(Menu menu, User u, boolean enable) {
		String text = u.getName();
		CheckMenuItem item = new CheckMenuItem(text);
		item.setData("agent", u);
		item.setHideOnClick(false);
		item.addSelectionListener(new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent menuEvent) {
				assignToCheckedAgents((Menu) menuEvent.getContainer());
			}
		});
		item.setEnabled(enable);
		menu.add(item);
	}

	/**
	 * Puts the current user first, then a separator, then the other technicians sorted, skipping
	 * the one whose ID matches the current user. Items are enabled only if some grid row is
	 * selected when the menu is filled, and with the cache that state holds until the next fetch.
	 */
	private void populateAgentMenu(Menu menu, List<ModelUser> users) {
		if (users == null) {
			return;
		}
		if (users.size() <= 0) {
			return;
		}
		boolean enable = true;
		List<BeanModel> models = _ticketGrid.getSelectionModel().getSelectedItems();
		if (models.size() <= 0) {
			enable = false;
		}
		User curUser = (User) ClientState.getInstance().getUser();
		addAgentMenuItem(menu, curUser, enable);
		MenuItem mi = new SeparatorMenuItem();
		menu.add(mi);
		Collections.sort(users);
		for (ModelUser mu : users) {
			if (mu.getUser().getId() == curUser.getId()) {
				continue;
			}
			addAgentMenuItem(menu, mu.getUser(), enable);
		}
	}
	
	/**
	 * Resetting the flag makes the next hover or menu show fetch technicians again.
	 */
	public void reloadAgentsMenu() {
		setData("agents", "false");
	}

	/**
	 * Clears the menu and fetches technicians only while the "agents" data flag is not "true".
	 */
	private void loadAgentMenu(final Menu menu) {
		if (getData("agents") != null && "true".equals(getData("agents"))) {
			return;
		}
		menu.removeAll();
		ServiceProvider.getInstance().getUserService().getAllTechnicians(new AsyncCallback<List<ModelUser>>() {
			public void onFailure(Throwable ex) {
				TabTicket.this.setData("agents", "false");
				if (AppGlobal.isServiceTimeout(ex)) {
					AppGlobal.logout();
					return;
				}
				AppGlobal.alert(ex.getMessage());
			}

			public void onSuccess(List<ModelUser> distinctUsers) {
				populateAgentMenu(menu, distinctUsers);
			}
		});
		// The flag is set as soon as the request is sent, not when it returns. Hovering and
		// opening the menu again while the request is pending therefore won't clear and refetch
		// the menu. A failed request or reloadAgentsMenu resets it.
		setData("agents", "true");
	}

	/**
	 * Agent list is loaded on mouse-over and on menu show through loadAgentMenu's cache; losing
	 * focus sends the checked agents once more through assignToCheckedAgents.
	 */
	protected void addAssignButton(final ToolBar tb) {

		Button btnAssign = new Button(AppGlobal.getAppConstants().assignTo());
		final Menu menu = new Menu();
		menu.setWidth(250);
		btnAssign.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.assignTo()));

		btnAssign.addListener(Events.OnMouseOver, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent ce) {
				loadAgentMenu(menu);
			}
		});

		btnAssign.addListener(Events.OnBlur, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent be) {
				assignToCheckedAgents(menu);
			}
		});

		/* refresh when menu is shown */
		menu.addListener(Events.Show, new Listener<BaseEvent>() {
			public void handleEvent(BaseEvent be) {
				loadAgentMenu(menu);
			}
		});

		btnAssign.setMenu(menu);

		tb.add(btnAssign);
	}

	protected Button createReportSpamButton() {
		return new Button(AppGlobal.getAppConstants().reportSpam(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				reportSpams();
			}
		});
	}

	protected Button createUnreportSpamButton() {
		return new Button(AppGlobal.getAppConstants().notSpam(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				unreportSpams();
			}
		});
	}

	/**
	 * Each button that refreshToolBar toggles (create, label, edit, report spam) is added directly
	 * after its own SeparatorToolItem, because setPrecedingItemVisible hides the item just before
	 * the button. The not-spam button has no separator of its own and sits right after report
	 * spam. Create, delete and edit appear only with the matching permission.
	 */
	protected ToolBar createToolBar() {
		ToolBar tb = new ToolBar();
		tb.add(this.createFilterSet());

		/* create new ticket */
		if (AppGlobal.canAddProblem()) {
			tb.add(new SeparatorToolItem());
			addCreateTicketButton(tb);
		}

		/* delete */
		if (AppGlobal.canDeleteTicket()) {
			tb.add(new SeparatorToolItem());
			addDeleteTicketButton(tb);
		}

		/* label */
		tb.add(new SeparatorToolItem());
		addLabelButton(tb);

		/* edit ticket's custom attribute and category */
		if (AppGlobal.canEditTicket()) {
			tb.add(new SeparatorToolItem());
			addEditButton(tb);
		}

		/* assign */
		tb.add(new SeparatorToolItem());
		addAssignButton(tb);

		/* report as spam */
		this._btnReportSpam = createReportSpamButton();
		tb.add(new SeparatorToolItem());
		tb.add(_btnReportSpam);

		/* not spam */
		this._btnUnreportSpam = createUnreportSpamButton();
		// Starts hidden; refreshToolBar shows it only in the spam view.
		_btnUnreportSpam.setVisible(false);
		tb.add(_btnUnreportSpam);

		/* mark as / not ticket */
		_nonTicketButton = createNonTicketButton();
		tb.add(new SeparatorToolItem());
		tb.add(_nonTicketButton);

		/* empty trash or spams */
		_emptyButton = createEmptyButton();
		tb.add(new SeparatorToolItem());
		tb.add(_emptyButton);

		this.storageExceedMsg = createStorageExceedMessage();
		tb.add(storageExceedMsg);
		// Hidden after adding; refreshToolBar shows it when storage is not available.
		storageExceedMsg.setVisible(false);
		return tb;
	}

	public Label createStorageExceedMessage() {
		Label notice = new Label("Storage exceeds the max value. ");
		notice.setStyleName("msg-error");
		return notice;
	}

	/**
	 * Empty shares deleteTickets with delete; refreshToolBar shows it only in the spam or trash
	 * label, where deleteTickets removes tickets for good instead of moving them to trash.
	 */
	private Button createEmptyButton() {
		return new Button(AppGlobal.getAppConstants().empty(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				deleteTickets();
			}
		});
	}

	/**
	 * Text is set later by refreshToolBar; a click always calls updateMarks(false).
	 */
	private Button createNonTicketButton() {
		Button btnNonTicket = new Button();
		btnNonTicket.addSelectionListener(new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				updateMarks(false);
			}
		});
		return btnNonTicket;
	}

	/**
	 * Rebuilds the create menu from the initial data's ticket types; null or empty types leave it
	 * empty. Type ID 0 takes the typeRequest text and ID 1 typeProblem; any other ID gets a null
	 * text. The chosen text and type ID are captured per item for createNewTicketDialog.
	 */
	private void fillTypeMenu() {
		_typeMenu.removeAll();
		List<TicketType> types = HelpDesk.getInitialData().ticketTypes;
		if (types == null) {
			return;
		}
		if (types.size() <= 0) {
			return;
		}
		for (final TicketType t : types) {
			final String text;
			if (t.getID() == 0) {
				text = AppGlobal.getAppConstants().typeRequest();
			} else if (t.getID() == 1) {
				text = AppGlobal.getAppConstants().typeProblem();
			} else {
				text = null;
			}
			MenuItem mi = new MenuItem(text, new SelectionListener<MenuEvent>() {
				public void componentSelected(MenuEvent me) {
					createNewTicketDialog(text, t.getID());
				}
			});
			_typeMenu.add(mi);
		}
	}

	/**
	 * Reads the TicketLabel stored on each checked item, skipping separators and the manage item,
	 * and hands the list to applyLabels2.
	 */
	private void applyCheckedLabels(Menu menu) {
		int ni = menu.getItemCount();
		List<TicketLabel> checkedLabels = new ArrayList<TicketLabel>();
		for (int n = 0; n < ni; ++n) {
			if (!(menu.getItem(n) instanceof CheckMenuItem)) {
				continue;
			}
			CheckMenuItem cmi = (CheckMenuItem) menu.getItem(n);
			if (!cmi.isChecked()) {
				continue;
			}
			TicketLabel tCmlb = (TicketLabel) cmi.getData("label");
			checkedLabels.add(tCmlb);
		}
		applyLabels2(checkedLabels);
	}

	/**
	 * With no selection nothing is sent. With exactly one row, the ticket open in the detail panel
	 * is compared with the checked set: nothing is sent if both are empty, or if they have the
	 * same size and every current label is among the checked ones (by equals). Otherwise the
	 * checked label IDs replace labels on all selected tickets.
	 */
	private void applyLabels2(List<TicketLabel> checkedLabels) {
		List<BeanModel> selected = _ticketGrid.getSelectionModel().getSelectedItems();
		if (selected.size() == 0) {
			return;
		}
		if (selected.size() == 1) {
			List<TicketLabel> labels = this.ticketWithDetailPanel.getTicket().getLabels();
			if (labels == null || labels.size() == 0) {
				if (checkedLabels.size() == 0) {
					return; // no need to assign
				}
			} else if (checkedLabels.size() == labels.size()) {
				boolean eqauls = true;
				for (TicketLabel label : labels) {
					if (!checkedLabels.contains(label)) {
						eqauls = false;
						break;
					}
				}
				if (eqauls) {
					return;
				}
			}
		}
		List<Ticket> tickets = new ArrayList<Ticket>();
		for (BeanModel bm : selected) {
			ModelTicket mt = (ModelTicket) bm.getBean();
			tickets.add(mt.getTicket());
		}
		final List<Long> ticketIds = new ArrayList<Long>();
		for (Ticket t : tickets) {
			ticketIds.add(t.getID());
		}
		final List<Long> labelIds = new ArrayList<Long>();
		for (TicketLabel label : checkedLabels) {
			labelIds.add(label.getID());
		}
		ServiceProvider.getInstance().getLabelService().applyLabels(labelIds, ticketIds, new AsyncCallback<Void>() {
			public void onFailure(Throwable ex) {
				if (AppGlobal.isServiceTimeout(ex)) {
					AppGlobal.logout();
					return;
				}
				AppGlobal.alert(ex.getMessage());
			}

			public void onSuccess(Void arg0) {
			}

		});
	}

	/**
	 * Clears the menu and fetches labels only while the "labels" data flag is not "true".
	 */
	protected void loadLabels(final Menu menu) {
		if (this.getData("labels") != null && "true".equals(this.getData("labels"))) {
			return;
		}
		menu.removeAll();
		ServiceProvider.getInstance().getLabelService().getLabels(new AsyncCallback<List<TicketLabel>>() {
			public void onFailure(Throwable ex) {
				TabTicket.this.setData("labels", "false");
				if (AppGlobal.isServiceTimeout(ex)) {
					AppGlobal.logout();
					return;
				}
				AppGlobal.alert(ex.getMessage());
			}

			public void onSuccess(List<TicketLabel> labels) {
				addLabelMenuItems(menu, labels);
			}
		});
		// Same caching as the agent menu. The flag is set before the reply arrives. Only a failed
		// request or reloadTicketLabels(true) resets it, so labels added later do not show until then.
		this.setData("labels", "true");
	}

	/**
	 * Customer labels show an escaped name plus a styled suffix with the global text; other labels
	 * show the escaped name only, since CheckMenuItem text is rendered as HTML. A separator is
	 * added each time the kind changes while walking the list, so [customer A, customer B, own C]
	 * gives A, B, separator, C. Items are enabled only if rows are selected when filled. A closing
	 * separator then the manage item follow; null or empty labels leave only the manage item.
	 */
	private void addLabelMenuItems(Menu menu, List<TicketLabel> labels) {
		if (labels != null && labels.size() > 0) {
			List<BeanModel> models = _ticketGrid.getSelectionModel().getSelectedItems();
			boolean enable = true;
			if (models.size() <= 0) {
				enable = false;
			}
			// a separator is placed between customer labels and the other labels
			int category = -1;
			for (TicketLabel label : labels) {
				int ci = label instanceof TicketCustomerLabel ? 0 : 1;
				if (category == -1) {
					category = ci;
				}
				if (category != ci) {
					MenuItem mi = new SeparatorMenuItem();
					menu.add(mi);
					category = ci;
				}
				final String text = (label instanceof TicketCustomerLabel) ? (SafeHtmlUtils.htmlEscape(label.getName()) + "<span style=\"font-size:10px;color:rgb(225,155,155)\">-(" + AppGlobal.getAppConstants().global() + ")</span>") : SafeHtmlUtils.htmlEscape(label.getName());
				CheckMenuItem labelItem = new CheckMenuItem(text);
				labelItem.setData("label", label);
				labelItem.setHideOnClick(false);
				labelItem.setEnabled(enable);
				menu.add(labelItem);
			}
			if (menu.getItemCount() > 0) {
				MenuItem mi = new SeparatorMenuItem();
				menu.add(mi);
			}
		}

		// add manage labels menu
		MenuItem mi = new MenuItem(AppGlobal.getAppConstants().manageLabels(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent me) {
				showManageLabelsDialog();
			}
		});
		menu.add(mi);
	}

	/**
	 * Opens the label management list in a fixed 700 by 460 dialog with no OK button; the panel's
	 * applyLabel calls go to TabTicket's own applyLabel methods.
	 */
	private void showManageLabelsDialog() {
		TicketLabelLisPanel mngLabelPanel = new TicketLabelLisPanel() {
			protected void applyLabel(TicketLabel label) {
				TabTicket.this.applyLabel(label);
			}

			protected void applyLabel(String label) {
				TabTicket.this.applyLabel(label);
			}

		};
		ConfirmDialog dlg = new ConfirmDialog(mngLabelPanel, true) {
			public void cancel() {
				super.cancel();
			}
		};
		dlg.setAutoSize(false);
		dlg.setSize(700, 460);
		dlg.setLayout(new FitLayout());
		dlg.hideOkButton();
		dlg.setHeading(AppGlobal.getAppConstants().manageLabels());
		dlg.show();
	}

	/**
	 * True when a is not null, both hold the same number of users, and every user in a has an ID
	 * among b's. A null a counts as different, so its tickets are always sent. For example a {1,
	 * 2} and b [1, 1] have equal sizes but 2 is missing, giving false; a {} and b [] give true.
	 */
	private static boolean sameAgentSet(HashSet<User> a, List<User> b) {
		if (a == null) {
			return false;
		}
		if (a.size() != b.size()) {
			return false;
		}
		for (User aa : a) {
			long id = aa.getId();
			boolean found = false;
			for (User bb : b) {
				if (id == bb.getId()) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Alerts if no row is selected. Each selected ticket whose current agent set differs from
	 * assignTos is collected, and only those IDs are sent; if none differ nothing happens. With
	 * one row selected the ticket open in the detail panel is compared instead of the grid's copy.
	 * The grid reloads after success.
	 */
	protected void assignTickets(final ArrayList<User> assignTos) {
		List<BeanModel> models = _ticketGrid.getSelectionModel().getSelectedItems();
		if (models.size() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().confirmSelectItems());
			return;
		}
		long ticketIds[] = new long[models.size()];
		final List<Long> idsChanged = new ArrayList<Long>();
		for (int n = 0, ni = ticketIds.length; n < ni; ++n) {
			ModelTicket mt = (ModelTicket) models.get(n).getBean();
			Ticket ticket = null;
			if (ticketIds.length == 1) {
				ticket = this.ticketWithDetailPanel.getTicket();
			} else {
				ticket = mt.getTicket();
			}
			ticketIds[n] = ticket.getID();
			if (!sameAgentSet(ticket.getAssignTechs(), assignTos)) {
				idsChanged.add(ticketIds[n]);
			}
		}
		if (idsChanged.size() == 0) {
			return;
		}
		long changedids[] = new long[idsChanged.size()];
		for (int n = 0; n < changedids.length; ++n) {
			changedids[n] = idsChanged.get(n);
		}
		ServiceProvider.getInstance().getTicketService().assignTickets(changedids, assignTos, new AsyncCallback<Void>() {
			public void onFailure(Throwable ex) {
				if (AppGlobal.isServiceTimeout(ex)) {
					AppGlobal.logout();
					return;
				}
				AppGlobal.alert(AppGlobal.getAppConstants().assignFailed());
			}

			public void onSuccess(Void arg0) {
				doReloadTickets();
			}
		});
	}

	/**
	 * Opens the bulk edit dialog for the IDs of all selected rows, taken when the dialog opens.
	 */
	protected void editTickets() {
		List<BeanModel> models = _ticketGrid.getSelectionModel().getSelectedItems();

		final long ticketIds[] = new long[models.size()];
		for (int n = 0, ni = ticketIds.length; n < ni; ++n) {
			ModelTicket mt = (ModelTicket) models.get(n).getBean();
			ticketIds[n] = mt.getTicket().getID();
		}

		final EditTicketPanel editTicketPanel = new EditTicketPanel() {
		};
		confirmDialogEditTickets = new ConfirmDialog(editTicketPanel, true) {
			// An invalid form jumps to the first failing page (page one is checked first) and
			// keeps the dialog open. OK is disabled and relabeled while the update runs, so it
			// cannot be sent twice.
			public void ok() {
				if (!editTicketPanel.isValid()) {
					if (!editTicketPanel.validatePageOne()) {
						editTicketPanel.goToPageOne();
					} else if (!editTicketPanel.validatePageTwo()) {
						editTicketPanel.goToPageTwo();
					}
					return;
				}
				buttonOk.setEnabled(false);
				buttonOk.setText(AppGlobal.getAppConstants().operationStarted());
				/* collect category */
				Category category = ((CategorySelectionPanel) editTicketPanel.categoryPanel).getCategory();
				editTicketPanel.setData("category", category);
				/* status */
				editTicketPanel.setData("status", editTicketPanel.getStatus());
				/* number field and text field */
				List<BaseCustomizationField> cfs = new ArrayList<BaseCustomizationField>();
				editTicketPanel.getFieldValues(cfs);
				/* custom attribute */
				List<CustomAttributeValue> cavs = new ArrayList<CustomAttributeValue>();
				editTicketPanel.getCustomAttributeValues(cavs);

				/* compose */
				final AsyncCallback<Void> voidCallback = new AsyncCallback<Void>() {
					// On failure OK is restored; a timeout logs out and leaves the dialog open,
					// any other error is shown and the dialog closes.
					public void onFailure(Throwable ex) {
						buttonOk.setEnabled(true);
						buttonOk.setText(AppGlobal.getAppConstants().ok());
						if (AppGlobal.isServiceTimeout(ex)) {
							AppGlobal.logout();
							return;
						}
						AppGlobal.alert(ex.getMessage());
						hide();
					}

					public void onSuccess(Void arg0) {
						TabTicket.this.doReloadTickets();
						buttonOk.setEnabled(true);
						buttonOk.setText(AppGlobal.getAppConstants().ok());
						hide();
					}
				};
				// Category, field values, custom attribute values, status and assigned agents from
				// the panel are applied to every collected ticket ID in one call.
				ServiceProvider.getInstance().getTicketService().updateTickets(ticketIds, cfs, cavs, category, editTicketPanel.getStatus(), editTicketPanel.getAssignTechs(), voidCallback);
			}
		};
		confirmDialogEditTickets.setHeading(AppGlobal.getAppConstants().editTickets());
		confirmDialogEditTickets.setAutoSize(false);
		confirmDialogEditTickets.setLayout(new FitLayout());
		confirmDialogEditTickets.setSize(640, 450);
		confirmDialogEditTickets.show();
	}

	/**
	 * Loads the first page of 25 with the TicketFilter under "ticket_filter" and the loader's
	 * current sort; a null filter loads with no properties.
	 */
	protected void doFilter(TicketFilter filter) {
		BasePagingLoadConfig loadConfig = new BasePagingLoadConfig(0, 25);
		if (filter != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ticket_filter", filter);
			loadConfig.setProperties(map);
		}
		loadConfig.setSortDir(this._loader.getSortDir());
		loadConfig.setSortField(this._loader.getSortField());
		this._loader.load(loadConfig);
	}

	protected void advancedSearch() {
		advancedSearch(null);
	}

	/**
	 * Adds a closable tab and selects it. The panel is built on the tab's Select event, which is
	 * registered before setSelection so the first selection fills the tab; later selections return
	 * early because the tab already holds an AdvancedSearchPanel. Only a non-blank subject is
	 * prefilled.
	 */
	protected void advancedSearch(final String subject) {
		final TabItem tabAdvancedSearch = new TabItem(AppGlobal.getAppConstants().txtAdvancedSearch());
		tabAdvancedSearch.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));
		tabAdvancedSearch.setLayout(new FitLayout());
		tabAdvancedSearch.setClosable(true);
		HelpDesk.getMainPanel().getMainTabs().add(tabAdvancedSearch);

		tabAdvancedSearch.addListener(Events.Select, new Listener<BaseEvent>() {
			public void handleEvent(BaseEvent selectEvent) {
				AdvancedSearchPanel advancedSearchPanel = new AdvancedSearchPanel() {
					protected void doSubmit(TicketSearchCondition condition) {
						TabTicket.this.doSubmit(condition);
					}

					protected void doCancel() {
						// Cancel closes the search tab itself.
						HelpDesk.getMainPanel().getMainTabs().remove(tabAdvancedSearch);
					}

				};
				if (subject != null && subject.trim().length() != 0) {
					advancedSearchPanel.setSubject(subject);
				}
				advancedSearchPanel.setHeight("100%");
				if (tabAdvancedSearch.getItemCount() > 0) {
					Component cmp = tabAdvancedSearch.getItem(0);
					if (cmp instanceof AdvancedSearchPanel) {
						return;
					}
				}
				advancedSearchPanel.addStyleName("ticket-panel-side-box");
				advancedSearchPanel.setHeaderVisible(false);
				advancedSearchPanel.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));
				tabAdvancedSearch.add(advancedSearchPanel);
			}
		});
		HelpDesk.getMainPanel().getMainTabs().setSelection(tabAdvancedSearch);
	}

	public ContentPanel getWestContainer() {
		return this.westContainer;
	}

	/**
	 * Submitting an advanced search loads the first page of 25 with the condition under
	 * "condition", which the proxy passes to the service, keeping the current sort, then updates
	 * the toolbar.
	 */
	protected void doSubmit(TicketSearchCondition condition) {
		BasePagingLoadConfig loadConfig = new BasePagingLoadConfig(0, 25);
		if (condition != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("condition", condition);
			loadConfig.setProperties(map);
		}
		loadConfig.setSortDir(this._loader.getSortDir());
		loadConfig.setSortField(this._loader.getSortField());
		this._loader.load(loadConfig);
		this.refreshToolBar();
	}

	/**
	 * Combines the quick filter condition and the label condition, each only when not null, into
	 * one TicketSearchCondition and loads the first page of 25 with the current sort. Unlike
	 * reloadTickets, no "filter" property is set and the toolbar is refreshed after the load is
	 * started.
	 */
	protected void loadLabelTickets() {
		BasePagingLoadConfig loadConfig = new BasePagingLoadConfig(0, 25);
		Map<String, Object> map = new HashMap<String, Object>();
		List<Condition> conditions = new ArrayList<Condition>();

		Condition filterCondition = this.buildFilterCondition();
		if (filterCondition != null) {
			conditions.add(filterCondition);
		}

		Condition labelCondition = this.buildLabelCondition();
		if (labelCondition != null) {
			conditions.add(labelCondition);
		}

		TicketSearchCondition ts = new TicketSearchCondition();
		ts.setConditions(conditions);
		map.put("condition", ts);

		loadConfig.setProperties(map);
		loadConfig.setSortDir(this._loader.getSortDir());
		loadConfig.setSortField(this._loader.getSortField());
		this._loader.load(loadConfig);
		this.refreshToolBar();
	}

	/**
	 * Maps the quick filter key to one condition: "closed" is STATUS IS 3 and "unclosed" STATUS
	 * IS_NOT 3; "open", "on_hold" and "solved" are STATUS IS 0, 1 and 2. The date keys ask for
	 * CREATE_DATE after now minus 7 or 30 days, in milliseconds. Null or any other key gives null,
	 * so no condition is added.
	 */
	private Condition buildFilterCondition() {
		final String filter = (String) _filterButton.getData("filter");
		if ("closed".equals(filter)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.STATUS);
			condition.setValue((short) 3);
			return condition;
		} else if ("unclosed".equals(filter)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS_NOT);
			condition.setProperty(Ticket.Property.STATUS);
			condition.setValue((short) 3);
			return condition;
		} else if ("open".equals(filter)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.STATUS);
			condition.setValue((short) 0);
			return condition;
		} else if ("on_hold".equals(filter)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.STATUS);
			condition.setValue((short) 1);
			return condition;
		} else if ("solved".equals(filter)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.STATUS);
			condition.setValue((short) 2);
			return condition;
		} else if ("last_week".equals(filter)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setProperty(Ticket.Property.CREATE_DATE);
			condition.setComparator(Condition.Comparator.GT);
			condition.setValue(new DateWrapper(new Date()).addDays(-7).getTime());
			return condition;
		} else if ("last_month".equals(filter)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setProperty(Ticket.Property.CREATE_DATE);
			condition.setComparator(Condition.Comparator.GT);
			condition.setValue(new DateWrapper(new Date()).addDays(-30).getTime());
			return condition;
		}
		return null;
	}

	/**
	 * A null label string means a user label is selected: its ID gives LABEL IS that ID, unless
	 * the ID is -1, in which case no branch matches and null is returned. Otherwise each built-in
	 * view name maps to one condition on type, assignee, creator or mark; "not_assigned" matches
	 * ASSIGNED_TO with a null user. Unknown names give null.
	 */
	private Condition buildLabelCondition() {
		String label = _ticketLabelPanel.getLabel();
		if (label == null) {
			long labelId = _ticketLabelPanel.getLabelID();
			if (labelId != -1) {
				Condition.NumberCondition condition = new Condition.NumberCondition();
				condition.setProperty(Ticket.Property.LABEL);
				condition.setComparator(Condition.Comparator.IS);
				condition.setValue(labelId);
				return condition;
			}
		}
		if ("request".equals(label)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.REQUEST_TYPE);
			condition.setValue((short) 0);
			return condition;
		} else if ("problem".equals(label)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.REQUEST_TYPE);
			condition.setValue((short) 1);
			return condition;
		} else if ("assigned_to_me".equals(label)) {
			UserCondition condition = new UserCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.ASSIGNED_TO);
			condition.setValue(AppGlobal.getCurrentUser());
			return condition;
		} else if ("not_assigned".equals(label)) {
			UserCondition condition = new UserCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.ASSIGNED_TO);
			condition.setValue(null);
			return condition;
		} else if ("created_by_myself".equals(label)) {
			UserCondition condition = new UserCondition();
			condition.setProperty(Ticket.Property.CREATOR);
			condition.setComparator(Condition.Comparator.IS);
			condition.setValue(AppGlobal.getCurrentUser());
			return condition;
		} else if ("non_ticket".equals(label)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.MARK);
			condition.setValue((short) 1); // mark as non ticket
			return condition;
		} else if ("spam".equals(label)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.MARK);
			condition.setValue((short) 100);
			return condition;
		} else if ("trash".equals(label)) {
			Condition.NumberCondition condition = new Condition.NumberCondition();
			condition.setComparator(Condition.Comparator.IS);
			condition.setProperty(Ticket.Property.MARK);
			condition.setValue((short) 101); // mark as removed
			return condition;
		}
		return null;
	}

	/**
	 * Replaces everything in the center region with an empty container.
	 */
	private void showCenterPanelOne() {
		this._centerContainer.removeAll();
		LayoutContainer div = new LayoutContainer() {
		};
		this._centerContainer.add(div);
	}

	/**
	 * Replaces everything in the center region with an empty container.
	 */
	private void showCenterPanelTwo() {
		this._centerContainer.removeAll();
		LayoutContainer panel = new LayoutContainer() {
		};
		this._centerContainer.add(panel);
	}

	/**
	 * Refreshes the toolbar first, then loads page one of 25 with the combined filter and label
	 * conditions plus the label string under "filter", which the proxy passes to the service,
	 * keeping the current sort.
	 */
	public void reloadTickets() {
		this.refreshToolBar();
		BasePagingLoadConfig loadConfig = new BasePagingLoadConfig(0, 25);
		Map<String, Object> map = new HashMap<String, Object>();
		List<Condition> conditions = new ArrayList<Condition>();

		Condition filterCondition = this.buildFilterCondition();
		if (filterCondition != null) {
			conditions.add(filterCondition);
		}

		Condition labelCondition = this.buildLabelCondition();
		if (labelCondition != null) {
			conditions.add(labelCondition);
		}

		if (_ticketLabelPanel != null) {
			map.put("filter", this._ticketLabelPanel.getLabel());
		}

		TicketSearchCondition ts = new TicketSearchCondition();
		ts.setConditions(conditions);
		map.put("condition", ts);

		loadConfig.setProperties(map);
		loadConfig.setSortDir(this._loader.getSortDir());
		loadConfig.setSortField(this._loader.getSortField());
		this._loader.load(loadConfig);
	}

	/**
	 * Toggles the toolbar item just before cmp, which createToolBar makes its separator.
	 */
	private void setPrecedingItemVisible(Component cmp, boolean visible) {
		toolbar.getItem(toolbar.indexOf(cmp) - 1).setVisible(visible);
	}

	/**
	 * Every action button shows only while storage is available, together with its separator. Spam
	 * holds when either the quick filter key or the label is "spam": report spam then hides and
	 * not-spam shows. The non-ticket button reads notTicket except in the "non_ticket" view, where
	 * it reads isTicket. Empty shows only in the spam and trash views.
	 */
	protected void refreshToolBar() {
		if (this.createTicketButton != null) {
			this.createTicketButton.setVisible(AppGlobal.storageAvailable());
			this.setPrecedingItemVisible(createTicketButton, AppGlobal.storageAvailable());
		}
		if (this.applyLabelButton != null) {
			this.applyLabelButton.setVisible(AppGlobal.storageAvailable());
			this.setPrecedingItemVisible(this.applyLabelButton, AppGlobal.storageAvailable());
		}
		if (bulkEditButton != null) {
			bulkEditButton.setVisible(AppGlobal.storageAvailable());
			this.setPrecedingItemVisible(this.bulkEditButton, AppGlobal.storageAvailable());
		}
		if (this._ticketLabelPanel != null) {
			String filter = (String) this._filterButton.getData("filter");
			String label = this._ticketLabelPanel.getLabel();
			boolean spam = "spam".equals(filter) || "spam".equals(label);
			if (this._btnReportSpam != null) {
				_btnReportSpam.setVisible(!spam && AppGlobal.storageAvailable());
				// The separator follows storage alone, so in the spam view it stays visible for
				// the not-spam button that sits after report spam.
				this.setPrecedingItemVisible(this._btnReportSpam, AppGlobal.storageAvailable());
			}
			if (_btnUnreportSpam != null) {
				_btnUnreportSpam.setVisible(spam && AppGlobal.storageAvailable());
			}
			if (_nonTicketButton != null) {
				_nonTicketButton.setText(!"non_ticket".equals(_ticketLabelPanel.getLabel()) ? AppGlobal.getAppConstants().notTicket() : AppGlobal.getAppConstants().isTicket());
				_nonTicketButton.setVisible(AppGlobal.storageAvailable());
			}
			if (_emptyButton != null) {
				_emptyButton.setVisible("spam".equals(_ticketLabelPanel.getLabel()) || "trash".equals(_ticketLabelPanel.getLabel()));
			}
		}
		this.storageExceedMsg.setVisible(!AppGlobal.storageAvailable());
	}

	/**
	 * Desktop mode opens the variant with an assets tab; otherwise a plain ticket form opens.
	 */
	protected void createNewTicketDialog(final String type, final long id) {
		if (!AppGlobal.isWorkingWithDesktop()) {
			createNewTicketDialog1(id);
		} else {
			createNewTicketDialog2(type, id);
		}
	}

	/**
	 * Opens a closable main tab whose title comes from the type ID: 0 gives createRequest, 1
	 * createProblem, anything else createNew. The form has a draft button, a centered OK button
	 * that calls createTicket(false, true), and the template tool inserted at index 0 so it sits
	 * above the form.
	 */
	protected void createNewTicketDialog1(final long iType) {
		String text = AppGlobal.getAppConstants().createNew();
		if (iType == 0) {
			text = AppGlobal.getAppConstants().createRequest();
		} else if (iType == 1) {
			text = AppGlobal.getAppConstants().createProblem();
		}
		final TabItem tabItem = new TabItem(text);

		final TicketPanel ticketPanel = new TicketPanel(iType, tabItem) {
		};
		ticketPanel.setDescEditorHeight(350);
		ticketPanel.addSaveAsDraftButton();

		Button btnCreateRequest = new Button(AppGlobal.getAppConstants().ok(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				ticketPanel.createTicket(false, true);
			}
		});
		btnCreateRequest.setStyleName("ticket-tab-btn");

		HorizontalPanel panel = new HorizontalPanel();
		panel.setTableWidth("100%");
		panel.add(btnCreateRequest, new TableData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE));
		ticketPanel.add(panel);
		ticketPanel.insert(ticketPanel.createApplyTemplateTool(), 0);

		tabItem.setIconStyle("");
		tabItem.setLayout(new FitLayout());
		tabItem.setClosable(true);
		tabItem.add(ticketPanel);

		HelpDesk.getMainPanel().getMainTabs().add(tabItem);
		HelpDesk.getMainPanel().getMainTabs().setSelection(tabItem);
	}

	/**
	 * Same as createNewTicketDialog1, but the form and a TicketAssetPanel go on separate General
	 * and Assets tabs inside the main tab, the ticket panel is given the asset panel, and the
	 * create button uses the title text.
	 */
	protected void createNewTicketDialog2(String type, long iType) {
		String text = AppGlobal.getAppConstants().createNew();
		if (iType == 0) {
			text = AppGlobal.getAppConstants().createRequest();
		} else if (iType == 1) {
			text = AppGlobal.getAppConstants().createProblem();
		}
		final TabItem tabItem = new TabItem(text);

		final TicketAssetPanel assetPanel = new TicketAssetPanel();
		final TicketPanel ticketPanel = new TicketPanel(iType, assetPanel, tabItem) {
		};
		ticketPanel.setDescEditorHeight(350);
		ticketPanel.addSaveAsDraftButton();

		final TabPanel tabPanel = new TabPanel();
		TabItem generalItem = new TabItem(AppGlobal.getAppConstants().general());
		generalItem.setLayout(new FitLayout());
		generalItem.add(ticketPanel);
		tabPanel.add(generalItem);

		TabItem assetItem = new TabItem(AppGlobal.getAppConstants().assets());
		assetItem.setLayout(new FitLayout());
		assetItem.add(assetPanel);
		tabPanel.add(assetItem);

		tabItem.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));
		tabItem.setLayout(new FitLayout());
		tabItem.setClosable(true);

		tabItem.add(tabPanel);

		Button btnCreateRequest = new Button(text, new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				ticketPanel.createTicket(false, true);
			}
		});
		btnCreateRequest.setStyleName("ticket-tab-btn");

		HorizontalPanel panel = new HorizontalPanel();
		panel.setTableWidth("100%");
		panel.add(btnCreateRequest, new TableData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE));
		ticketPanel.add(panel);
		ticketPanel.insert(ticketPanel.createApplyTemplateTool(), 0);

		HelpDesk.getMainPanel().getMainTabs().add(tabItem);
		HelpDesk.getMainPanel().getMainTabs().setSelection(tabItem);
	}

	/**
	 * Blank or whitespace-only text is ignored; otherwise a new advanced search tab opens with
	 * that subject.
	 */
	private void searchBySubject() {
		String subject = this.searchField.getValue();
		if (subject == null || subject.trim().length() == 0) {
			return;
		}
		advancedSearch(subject);
	}

	/**
	 * Opens category management in a 580 by 530 dialog without an OK button.
	 */
	protected void manageCategory() {
		final CategoryPanel manageCategoryPanel = new CategoryPanel();
		ConfirmDialog dlg = new ConfirmDialog(manageCategoryPanel, true) {
			public void cancel() {
				super.cancel();
			}
		};
		dlg.setHeading(AppGlobal.getAppConstants().labelCategory());
		dlg.setSize(580, 530);
		dlg.setAutoSize(false);
		dlg.setLayout(new FitLayout());
		dlg.hideOkButton();
		dlg.show();
	}

	/**
	 * Opens custom attribute management in a 610 by 430 dialog without an OK button.
	 */
	protected void manageCustomAttribute() {
		final CustomAttributePanel listPanel = new CustomAttributePanel();
		ConfirmDialog dlg = new ConfirmDialog(listPanel, true) {
			public void cancel() {
				super.cancel();
			}
		};
		dlg.setHeading(AppGlobal.getAppConstants().txtCustomAttribute());
		dlg.setLayout(new FitLayout());
		dlg.setAutoSize(false);
		dlg.setSize(610, 430);
		dlg.hideOkButton();
		dlg.show();
	}

	/**
	 * Opens canned reply management in a 510 by 400 dialog without an OK button.
	 */
	protected void manageCannedReply() {
		final CannedReplyPanel listPanel = new CannedReplyPanel();
		ConfirmDialog dlg = new ConfirmDialog(listPanel, true) {
			public void cancel() {
				super.cancel();
			}
		};
		dlg.setHeading(AppGlobal.getAppConstants().cannedReply());
		dlg.setAutoSize(false);
		dlg.setLayout(new FitLayout());
		dlg.setSize(510, 400);
		dlg.hideOkButton();
		dlg.show();
	}

	/**
	 * Ignored until build has run. With reload false the loader repeats its last config, since it
	 * reuses load configs; with true the query is rebuilt from the current filter and label.
	 */
	public void loadTickets(boolean reload) {
		if (!this.complete) {
			return;
		}
		if (!reload) {
			this._loader.load();
		} else {
			this.reloadTickets();
		}
	}

	/**
	 * With clearCache the label menu's cache flag is reset, so its next show fetches labels again;
	 * the west label panel always reloads.
	 */
	public void reloadTicketLabels(boolean clearCache) {
		if (clearCache) {
			setData("labels", "false");
		}
		_ticketLabelPanel.reloadLabels();
	}

	/**
	 * Switches the west card to the filter panel and gives the container a filter heading and
	 * icon; if the container is hidden, the WEST region is shown first.
	 */
	private void showFilterPanel() {
		CardLayout lyt = (CardLayout) westContainer.getLayout();
		BorderLayout centerBorderLayout = (BorderLayout) this.getLayout();
		westContainer.setHeading(AppGlobal.getAppConstants().filter());
		westContainer.setHeaderVisible(true);
		westContainer.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.filter()));
		if (westContainer.isVisible()) { // already visible
			if (!(lyt.getActiveItem() instanceof TicketFilterPanel)) {
				lyt.setActiveItem(ticketFilterPanel);
			}
		} else {
			centerBorderLayout.show(LayoutRegion.WEST);
			lyt.setActiveItem(ticketFilterPanel);
		}
	}

	/**
	 * Needs at least one selected ticket, since getSelectedTickets returns null when none are; the
	 * grid reloads after success.
	 */
	protected void unreportSpams() {
		ArrayList<Ticket> tickets = getSelectedTickets();
		if (tickets == null) {
			return;
		}
		ServiceProvider.getInstance().getTicketService().unreportSpams(tickets, new AsyncCallback<Void>() {
			public void onFailure(Throwable ex) {
				if (AppGlobal.isServiceTimeout(ex)) {
					AppGlobal.logout();
					return;
				}
				AppGlobal.alert(ex.getMessage());
			}

			public void onSuccess(Void arg0) {
				TabTicket.this.doReloadTickets();
			}
		});
	}

	/**
	 * True as soon as one ticket's type ID is 0; an empty list gives false.
	 */
	private boolean containsRequest(List<Ticket> tickets) {
		for (Ticket ticket : tickets) {
			if (ticket.getType().getID() == 0L) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The request goes ahead when at least one selected ticket has type ID 0, and then all
	 * selected tickets are sent. For example two tickets of type 1 give the alert, while one of
	 * type 0 and one of type 1 are both sent.
	 */
	protected void reportSpams() {
		/* check */
		ArrayList<Ticket> tickets = getSelectedTickets();
		if (tickets == null) {
			return;
		}
		if (!containsRequest(tickets)) {
			AppGlobal.alert("Problems can not be marked as spam. ");
			return;
		}
		ServiceProvider.getInstance().getTicketService().reportSpams(tickets, new AsyncCallback<Void>() {
			public void onFailure(Throwable ex) {
				if (AppGlobal.isServiceTimeout(ex)) {
					AppGlobal.logout();
					return;
				}
				AppGlobal.alert(ex.getMessage());
			}

			public void onSuccess(Void arg0) {
				TabTicket.this.doReloadTickets();
			}
		});
	}

	/**
	 * Works by the current label. In "spam" a dialog opens with an option to remove spammers too,
	 * shown only when the first selected ticket's mark is 100. In "trash" a yes/no box opens. Both
	 * lead to applyDeleteTickets, which asks once more. Anywhere else tickets are only marked 101
	 * and sent with updateMark.
	 */
	protected void deleteTickets() {
		final ArrayList<Ticket> tickets = getSelectedTickets();
		if (tickets == null || tickets.size() == 0) {
			return;
		}

		String label = _ticketLabelPanel.getLabel();
		if ("spam".equals(label)) {
			LayoutContainer container = new LayoutContainer();
			Text txt = new Text(AppGlobal.getAppConstants().confirmDelete());
			container.add(txt);

			Text win = new Text("&nbsp;");
			container.add(win);

			final SimpleCheckBox win1 = new SimpleCheckBox("");
			win1.setBoxLabel(AppGlobal.getAppConstants().deleteSpamersAsWell());
			container.add(win1);
			win1.setVisible(false);
			if (tickets.get(0).getMarkAs() == 100) {
				win1.setVisible(true);
			}

			container.setStyleName("confirm-panel");

			ConfirmDialog dlg = new ConfirmDialog(container, true) {
				public void ok() {
					applyDeleteTickets(tickets, win1.getValue());
				}
			};
			dlg.setHeading(AppGlobal.getAppConstants().deleteTicket());
			dlg.show();
		} else if ("trash".equals(label)) {
			MessageBox.confirm(AppGlobal.getAppConstants().deleteTicket(), AppGlobal.getAppConstants().confirmDelete(), new Listener<MessageBoxEvent>() {
				public void handleEvent(MessageBoxEvent mbe) {
					if (Dialog.YES.equals(mbe.getButtonClicked().getItemId())) {
						// remove tickets
						applyDeleteTickets(tickets, false);
					}
				}
			});
		} else {
			if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
				return;
			}
			// The mark is set on the grid's ticket objects before sending; the reload after either
			// outcome replaces them with the server's state.
			for (Ticket ticket : tickets) {
				ticket.setMarkAs((short) 101);
			}
			// mark as removed
			ServiceProvider.getInstance().getTicketService().updateMark(tickets, new AsyncCallback<Void>() {
				public void onFailure(Throwable ex) {
					if (AppGlobal.isServiceTimeout(ex)) {
						AppGlobal.logout();
						return;
					}
					AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
					TabTicket.this.doReloadTickets();
				}

				public void onSuccess(Void arg0) {
					TabTicket.this.doReloadTickets();
				}
			});
		}
	}

	/**
	 * Asks for confirmation again, then deletes the tickets on the server, with spammers too when
	 * withSpam is set; the grid reloads only after success.
	 */
	protected void applyDeleteTickets(ArrayList<Ticket> tickets, boolean withSpam) {
		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}
		ServiceProvider.getInstance().getTicketService().deleteTickets(tickets, withSpam, new AsyncCallback<Void>() {
			public void onFailure(Throwable ex) {
				if (AppGlobal.isServiceTimeout(ex)) {
					AppGlobal.logout();
					return;
				}
				AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
			}

			public void onSuccess(Void arg0) {
				TabTicket.this.doReloadTickets();
			}
		});
	}
	
	/**
	 * Looks up a customer by the "c" URL parameter; failure shows an alert and success does
	 * nothing here.
	 */
	private void loadCustomerFromUrl(){
		String code = AppGlobal.getParameter("c");
		ServiceProvider.getInstance().getLoginService().getCustomerByURL(code, new AsyncCallback<DefaultCompany>(){
			public void onFailure(Throwable ex) {
				AppGlobal.alert("invalid url");
			}
			public void onSuccess(DefaultCompany dc) {
				
			}
		});
	}
	
	/**
	 * Returns the selected rows' tickets in selection order, or null when nothing is selected;
	 * callers check for null rather than an empty list.
	 */
	protected ArrayList<Ticket> getSelectedTickets() {
		List<BeanModel> models = this._ticketGrid.getSelectionModel()
				.getSelectedItems();
		if (models != null && models.size() > 0) {
			ArrayList<Ticket> tickets = new ArrayList<Ticket>();
			for (BeanModel bm : models) {
				ModelTicket mt = (ModelTicket) bm.getBean();
				tickets.add(mt.getTicket());
			}
			return tickets;
		}
		return null;
	}
	
	/**
	 * Reloads the detail panel's tickets, then runs the onDetailReloaded hook.
	 */
	private void refreshTicketDetail(){
		this.ticketWithDetailPanel.reloadTickets();
		onDetailReloaded();
	}
	
	/**
	 * Hook run after the detail panel reloads; empty here.
	 */
	private void onDetailReloaded() {

	}
}
