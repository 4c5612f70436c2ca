/*
 * Builds and drives a help-desk ticket list tab. The west side is a card panel that switches
 * between a label list and a filter form. The center shows the ticket grid inside a detail panel,
 * or the draft or sent-mail panels for those built-in links. Every list query goes through one
 * paging loader whose proxy calls the ticket service: reloadTickets and loadLabelTickets build the
 * load config from the filter split button's "filter" data and the selected label, while doFilter
 * and doSubmit load filter-form or search conditions. Toolbar and menu actions collect the checked
 * grid rows, call a service and then reload. The label, assign and group menus are fetched on
 * hover and cached through "labels", "agents" and "groups" data flags on this tab, and widgets
 * exist only after rendering, so loadTickets does nothing until build has set complete.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.ClientState;
import com.common.client.ui.CommonClientBundle;
import com.common.client.ui.UIUtils;
import com.allarel.inventory.Device;
import com.allarel.web.client.LogoutCallback;
import com.allarel.web.client.ticket.TicketAssetPanel;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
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
import com.fentenia.data.Customer;
import com.fentenia.data.Group;
import com.fentenia.data.PrefPersonal;
import com.fentenia.data.PrefTechnician;
import com.fentenia.data.Sent;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketFilter;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketResponseWrapper;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketsEditCondition;
import com.fentenia.data.User;
import com.fentenia.data.UserCondition;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.CannedReplyPanel;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.DraftPanel;
import com.fentenia.web.client.comm.LabelManagePanel;
import com.fentenia.web.client.comm.SentPanel;
import com.fentenia.web.client.comm.SimpleCheckBox;
import com.fentenia.web.client.comm.TicketFilterPanel;
import com.fentenia.web.client.comm.TicketGridBase;
import com.fentenia.web.client.comm.TicketLabelPanel;
import com.fentenia.web.client.comm.TicketPanel;
import com.fentenia.web.client.comm.TicketWithDetailPanel;
import com.fentenia.web.client.comm.TicketsEditPanel;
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
 * Border-layout tab with a collapsible west region and a center region. The grid, loader, toolbar
 * and panels are created inside build, after rendering, so most fields below stay null until then,
 * and methods that touch them assume build has run.
 */
public class TabTicket extends TicketGridBase {

    /**
     * Each row is a BeanModel whose bean is a ModelTicket. Its checkbox selection drives every
     * bulk action, the label menu and the assign menu.
     */
    protected Grid<BeanModel> _ticketGrid;
    /**
     * The one loader for every list query. Each method that builds a fresh load config copies the
     * loader's current sort field and direction into it, so changing the filter, label or search
     * keeps the user's column sort.
     */
    protected BasePagingLoader _loader;

    /**
     * Uses a card layout in which either ticketFilterPanel or _ticketLabelPanel is the active
     * card; showFilterPanel and the filter panel's close tool switch between them.
     */
    protected ContentPanel westContainer;
    protected TicketFilterPanel ticketFilterPanel;
    protected TicketWithDetailPanel ticketWithDetailPanel;

    protected ToolBar toolbar;
    protected Button createTicketButton;
    protected Button applyLabelButton;
    protected Button bulkEditButton;
    protected Button _btnReportSpam, _btnUnreportSpam;
    /**
     * Its "filter" data value (unclosed, all, solved, closed, open, on_hold, last_week or
     * last_month) is read by getFilterCondition, refreshToolBar and refreshMoreMenu. Its html and
     * icon are kept in step with that value by the menu items in createFilterButton.
     */
    protected SplitButton _filterButton;
    protected Menu _typeMenu;
    protected TextField<String> searchField;
    /**
     * refreshToolBar updates this button and _emptyButton only when they are non-null, setting the
     * not-ticket/is-ticket text and the spam/trash-only visibility.
     */
    protected Button _nonTicketButton;
    protected Button _emptyButton;

    /**
     * Hidden at creation; refreshToolBar shows it exactly when AppGlobal.storageAvailable()
     * returns false.
     */
    protected Label storageExceedMsg;

    protected TicketLabelPanel _ticketLabelPanel;
    /**
     * Becomes true once build has created the west and center widgets. loadTickets returns early
     * while it is false, because the loader and grid do not exist before that.
     */
    protected boolean complete = false;

    private LayoutContainer _centerContainer;

    /**
     * Submenu of the More button's group item, filled by initGroupMenu. Its "loading" data value
     * stops a second groups request while one is pending.
     */
    private Menu menuGroup;
    /**
     * Kept in a field because the anonymous TicketsEditPanel is created before the dialog, and its
     * callback must hide the dialog once editing succeeds.
     */
    private ConfirmDialog confirmDialogEditTickets;

    /**
     * Only sets styling and the border layout. The west and center children are added later by
     * createWest and createMain when build runs.
     */
    public TabTicket() {
        setStyleName("ticket-panel");
        setHeaderVisible(false);
        setLayout(new BorderLayout());
        setLayoutOnChange(true);
    }

    @Override
    protected void onRender(Element rootElement, int index) {
        super.onRender(rootElement, index);
        GWT.runAsync(new RunAsyncCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            @Override
            public void onSuccess() {
                build();
            }
        });
    }

    /**
     * createWest and createMain must both finish before onComplete. onComplete may select a label,
     * whose callback touches _ticketGrid and _centerContainer from createMain, and it may show the
     * filter panel from createWest. complete is set before the cookie and onComplete steps so
     * loadTickets already works inside them.
     */
    protected void build() {
        createWest();
        createMain();
        complete = true;

        // A ticket id left in the "_Tid" cookie opens that ticket once. The cookie is removed
        // before parsing, so a bad value is not retried on the next build. A value such as "42"
        // calls viewTicket(42); a non-numeric value shows the get-ticket-failed alert instead.
        String tid = AppCookie.getCookie("_Tid");
        if (tid != null) {
            try {
                AppCookie.removeCookie("_Tid");
                long ticketID = Long.parseLong(tid);
                ticketWithDetailPanel.viewTicket(ticketID);
            } catch (NumberFormatException nfe) {
                AppGlobal.alert(AppGlobal.getAppConstants().getTicketFailed());
            }
        }
        onComplete();
    }

    /**
     * Chooses the first list from the "view" page parameter. "me" reloads with the current filter
     * and label; "super" opens the filter form preset to tickets assigned to the super customer
     * and applies it. Anything else selects the first label, which loads through the label panel's
     * callbacks. TabTicketSearch in advancedSearch overrides this hook.
     */
    protected void onComplete() {
        String view = AppGlobal.getParameter("view");
        if ("me".equals(view)) {
            loadTickets(true);
        } else if ("super".equals(view)) {
            showFilterPanel();
            ticketFilterPanel.setAssignToSuper(true);
            ticketFilterPanel.doFilter();
        } else {
            _ticketLabelPanel.selectLabel(0);
        }
    }

    protected void createWest() {

        // The later setSize(200) replaces the 193 passed to the constructor, so the region opens
        // 200 pixels wide. It is split, collapsible and floatable, with its collapse tool hidden.
        BorderLayoutData westData = new BorderLayoutData(Style.LayoutRegion.WEST, 193);
        westData.setCollapsible(true);
        westData.setMargins(new Margins(1));
        westData.setFloatable(true);
        westData.setSplit(true);
        westData.setSize(200);
        westData.setHideCollapseTool(true);

        westContainer = new ContentPanel(new CardLayout());
        westContainer.setBorders(false);
        westContainer.setBodyBorder(false);
        westContainer.setStyleName("ticket-panel-side-box");
        westContainer.setStyleAttribute("padding", "1px");
        westContainer.setHeaderVisible(false);

        // The filter form's doFilter is routed to this tab's doFilter, which loads the grid with a
        // "ticket_filter" property. Hiding the form reloads with the toolbar filter and the
        // selected label instead.
        ticketFilterPanel = new TicketFilterPanel() {
            public void doFilter(TicketFilter ticketFilter) {
                TabTicket.this.doFilter(ticketFilter);
            }
        };
        ticketFilterPanel.addListener(Events.Hide, new Listener<ComponentEvent>() {
            public void handleEvent(ComponentEvent be) {
                TabTicket.this.reloadTickets();
            }
        });
        ticketFilterPanel.setBorders(false);
        ticketFilterPanel.setFrame(true);
        // The close tool flips the card back to the label list and re-enables the filter split
        // button, which the advanced-filter menu item disabled when it opened the form.
        ticketFilterPanel.getHeader().addTool(new ToolButton("x-tool-close", new SelectionListener<IconButtonEvent>() {
            @Override
            public void componentSelected(IconButtonEvent iconButtonEvent) {
                ((CardLayout) westContainer.getLayout()).setActiveItem(_ticketLabelPanel);
                _filterButton.setEnabled(true);
            }
        }));
        westContainer.add(ticketFilterPanel);

        // Built-in Draft and Sent links replace the center with their own panels. Any other link
        // restores the grid panel if it was replaced and then reloads. Column COLUMN_NAMES[3] is
        // always hidden for the non-ticket link; elsewhere it follows the "c_status" entry of the
        // personal column preference, and a missing preference object is replaced by a default
        // one.
        _ticketLabelPanel = new TicketLabelPanel() {
            @Override
            protected void buildinLabelSelected() {
                if (getSelectedLabel() == Link.DRAFT) {
                    TabTicket.this.viewDrafts();
                } else if (getSelectedLabel() == Link.SENT_MAIL) {
                    TabTicket.this.viewSentMail();
                } else {
                    if (getSelectedLabel() == Link.NON_TICKET) {
                        _ticketGrid.getColumnModel().getColumnById(COLUMN_NAMES[3]).setHidden(true);
                    } else {
                        PrefPersonal.PrefTicketColumns ticketColumns = AppGlobal.getPrefPersonal().getPrefAppearance().getTicketColumns();
                        if (ticketColumns == null) {
                            ticketColumns = new PrefPersonal.PrefTicketColumns();
                        }
                        _ticketGrid.getColumnModel().getColumnById(COLUMN_NAMES[3]).setHidden(!ticketColumns.contains("c_status"));
                    }
                    // Refreshing the view with header refresh makes the changed column visibility
                    // show at once, before the reload returns rows.
                    _ticketGrid.getView().refresh(true);
                    // A negative index means the drafts or sent panel occupies the center. The
                    // grid panel is put back before reloading so the loaded rows are visible.
                    if (_centerContainer.indexOf(ticketWithDetailPanel) < 0) {
                        _centerContainer.removeAll();
                        _centerContainer.add(ticketWithDetailPanel);
                    }
                    TabTicket.this.reloadTickets();
                }
            }

            @Override
            protected void loadLabelsCallback() {
                super.loadLabelsCallback();
            }

            @Override
            protected void loadLabelTickets(long labelID) {
                if (_centerContainer.indexOf(ticketWithDetailPanel) < 0) {
                    _centerContainer.removeAll();
                    _centerContainer.add(ticketWithDetailPanel);
                }
                TabTicket.this.loadLabelTickets();
            }
        };
        westContainer.add(_ticketLabelPanel);

        ((CardLayout) westContainer.getLayout()).setActiveItem(_ticketLabelPanel);

        add(westContainer, westData);

    }

    /**
     * Returns a new list holding the inherited column configs, so createMain can put the checkbox
     * column in front without changing the base class's list.
     */
    protected List<ColumnConfig> getColumnConfigs() {
        List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
        configs.addAll(createColumnConfigs());
        return configs;
    }

    /**
     * Sorting is done on the server, by COLUMN_NAMES[8] descending at first. Because the load
     * config is reused, a bare _loader.load(), as in loadTickets(false), repeats the last config,
     * keeping the page, properties and conditions. Each successful load enables the detail panel's
     * paging toolbar; the null check is needed because the panel is created after the loader.
     */
    protected void createLoader() {
        RpcProxy proxy = getProxy();
        _loader = new BasePagingLoader(proxy, new BeanModelReader()) {
            protected void onLoadSuccess(Object loadConfig, PagingLoadResult result) {
                super.onLoadSuccess(loadConfig, result);
                if (ticketWithDetailPanel != null) {
                    ticketWithDetailPanel.enablePagingToolBar();
                }
            }
        };
        _loader.setRemoteSort(true);
        _loader.setSortField(COLUMN_NAMES[8]);
        _loader.setSortDir(Style.SortDir.DESC);
        _loader.setReuseLoadConfig(true);
    }

    protected void createMain() {
        // center
        _centerContainer = new LayoutContainer();
        _centerContainer.setLayout(new FitLayout());
        _centerContainer.setLayoutOnChange(true);
        BorderLayoutData centerData = new BorderLayoutData(Style.LayoutRegion.CENTER);
        centerData.setMargins(new Margins(1));
        add(_centerContainer, centerData);

        // The loader must exist before the ListStore is created, because the store is bound to it.
        createLoader();

        List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

        // The same CheckBoxSelectionModel serves as the grid's selection model and as a plugin,
        // and its column is placed first so the checkboxes come before the data columns.
        CheckBoxSelectionModel<BeanModel> selectionModel = new CheckBoxSelectionModel<BeanModel>();
        configs.add(selectionModel.getColumn());
        configs.addAll(getColumnConfigs());

        ListStore<BeanModel> store = new ListStore<BeanModel>(_loader);

        ColumnModel model = new ColumnModel(configs);

        _ticketGrid = new Grid<BeanModel>(store, model);
        _ticketGrid.setLoadMask(true);
        _ticketGrid.setStripeRows(true);
        _ticketGrid.setSelectionModel(selectionModel);
        _ticketGrid.addPlugin(selectionModel);
        // The COLUMN_NAMES[0] column absorbs spare width but never narrows below 150 pixels.
        _ticketGrid.setAutoExpandColumn(COLUMN_NAMES[0]);
        _ticketGrid.setAutoExpandMin(150);
        _ticketGrid.setStripeRows(true);
        // On every resize the view is refreshed with headers so the auto-expand column is
        // recalculated for the new width.
        _ticketGrid.addListener(Events.Resize, new Listener<GridEvent>() {
            public void handleEvent(GridEvent event) {
                event.getGrid().getView().refresh(true);
            }
        });
        // Double-clicking a row opens that row's ticket in the detail panel, without changing the
        // checkbox selection.
        _ticketGrid.addListener(Events.RowDoubleClick, new Listener<GridEvent>() {
            public void handleEvent(GridEvent gridEvent) {
                BeanModel bm = (BeanModel) gridEvent.getGrid().getStore().getAt(gridEvent.getRowIndex());
                ModelTicket md = (ModelTicket) bm.getBean();
                ticketWithDetailPanel.viewTicket(md.getTicket());
            }
        });

        // The detail panel wraps the grid, so the grid is shown only through it. The grid's
        // context menu gets the row actions, and the toolbar becomes the panel's top component
        // with a help page attached.
        ticketWithDetailPanel = getTicketWithDetailPanel(_ticketGrid);
        addTicketActions(_ticketGrid.getContextMenu());

        toolbar = createToolBar();
        UIUtils.attachHelp(toolbar, "doc/helpdesk/help/tickets_toolbar.html");
        ticketWithDetailPanel.setTopComponent(toolbar);

        _centerContainer.add(ticketWithDetailPanel);
    }

    /**
     * The desktop variant from the other package is used when AppGlobal.isWorkingWithDesktop() is
     * true; it receives the _ticketGrid field, which createMain has already set to the same grid
     * as the argument. Both variants override reloadTickets: a visible tab reloads label counts
     * and then the grid, while a hidden tab only calls refreshRequired.
     */
    protected TicketWithDetailPanel getTicketWithDetailPanel(Grid grid) {
        if (AppGlobal.isWorkingWithDesktop()) {
            return new com.allarel.web.client.ticket.TicketWithDetailPanel(_ticketGrid) {
                @Override
                public void reloadTickets() {
                    if (TabTicket.this.isVisible()) {
                        TabTicket.this.reloadLabelNum();
                        super.reloadTickets();
                    } else {
                        TabTicket.this.refreshRequired();
                    }
                }
            };
        } else {
            return new TicketWithDetailPanel(grid) {
                @Override
                public void reloadTickets() {
                    if (TabTicket.this.isVisible()) {
                        TabTicket.this.reloadLabelNum();
                        super.reloadTickets();
                    } else {
                        TabTicket.this.refreshRequired();
                    }
                }
            };
        }
    }

    /**
     * The row menu of this tab, not of other lists of the detail panel, marks the selected ticket
     * unread or hot; with the desktop module it also reports on it and deletes it.
     */
    private void addTicketActions(Menu menu) {
        menu.add(new MenuItem(AppGlobal.getAppConstants().markUnread(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent ce) {
                markTicket(false);
            }
        }));
        menu.add(new MenuItem(AppGlobal.getAppConstants().markHot(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent ce) {
                markTicket(true);
            }
        }));
        if (AppGlobal.isWorkingWithDesktop()) {
            menu.add(new MenuItem(AppGlobal.getAppConstants().reportTitle(), new SelectionListener<MenuEvent>() {
                public void componentSelected(MenuEvent ce) {
                    // The report dialog covers only the first selected ticket, so this item needs
                    // at least one checked row.
                    ReportDialog dlg = new ReportDialog(getSelectedTickets().get(0));
                    dlg.setSize(650, 450);
                    dlg.setAutoSize(false);
                    dlg.setLayout(new FitLayout());
                    dlg.show();
                }
            }));
            menu.add(new MenuItem(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<MenuEvent>() {
                public void componentSelected(MenuEvent ce) {
                    // Calls applyDeleteTickets directly, which asks for its own confirmation. It
                    // deletes through the service without the move-to-trash step that the
                    // toolbar's delete uses outside the spam and trash labels, and it passes false
                    // for deleting spammers.
                    applyDeleteTickets(getSelectedTickets(), false);
                }
            }));
        }
    }

    /**
     * Only the first selected ticket is marked: hot true marks it hot, false marks it unread. On
     * success the grid reloads through the detail panel, which skips the load while this tab is
     * hidden.
     */
    private void markTicket(boolean hot) {
        ServiceProvider.getInstance().getTicketService().markTicket(getSelectedTickets().get(0).getID(), hot, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                TabTicket.this.reloadTicketGrid();
            }
        });
    }

    /**
     * Hook called instead of a reload when the detail panel reloads while this tab is hidden. It
     * does nothing here; TabTicketSearch in advancedSearch overrides it to record that a refresh
     * is pending.
     */
    protected void refreshRequired() {

    }

    /**
     * Each load first asks the label panel for its reloadable label ids and sends them with the
     * paging config, so a response can carry fresh label data. Only the tickets part of the
     * response goes to the reader. A failure goes both to the loader callback, so the loader
     * raises its failure event, and to the global handler.
     */
    protected RpcProxy getProxy() {
        return new RpcProxy() {
            protected void load(Object o, final AsyncCallback asyncCallback) {

                ArrayList<Long> ids = new ArrayList<Long>();
                HashMap<Long, TicketLabelPanel.TicketLabelItem> idMap = new HashMap<Long, TicketLabelPanel.TicketLabelItem>();
                if (_ticketLabelPanel != null) {
                    TicketLabelPanel.getAllReloableLables(_ticketLabelPanel, ids, idMap);
                }

                ServiceProvider.getInstance().getTicketService().getTickets((PagingLoadConfig) o, ids, new AsyncCallback<TicketResponseWrapper>() {
                    public void onFailure(Throwable throwable) {
                        asyncCallback.onFailure(throwable);
                        AppGlobal.handleRequestException(throwable);
                    }

                    public void onSuccess(TicketResponseWrapper response) {
                        asyncCallback.onSuccess(response.tickets);
                    }
                });
            }
        };
    }

    private SplitButton createFilterButton() {
        // The main part of the split button reloads with the current choice. Its html is a
        // "Filter:" prefix, a splitter span and the chosen item's text; it starts with the
        // unclosed choice to match the "unclosed" data set below.
        final SplitButton filterButton = new SplitButton("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + AppGlobal.getAppConstants().unclosed(),
                new SelectionListener<ButtonEvent>() {
                    public void componentSelected(ButtonEvent event) {
                        TabTicket.this.reloadTickets();
                    }
                });
        filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.unclosed()));
        filterButton.setData("filter", "unclosed");

        final Menu menu = new Menu();

        // Opening the advanced filter disables the split button, so the quick filter cannot be
        // changed while the form is shown. The form's close tool enables it again.
        MenuItem itemFilter = new MenuItem(AppGlobal.getAppConstants().advancedFilter() + "...", new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.showFilterPanel();
                filterButton.setEnabled(false);
            }
        });

        itemFilter.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.filter()));
        menu.add(itemFilter);

        menu.add(new SeparatorMenuItem());

        // Each choice below copies its own menu text into the button, sets the matching icon and
        // "filter" key, then reloads. "all" has no branch in getFilterCondition, so it adds no
        // status or date condition at all.
        MenuItem itemAll = new MenuItem(AppGlobal.getAppConstants().noFilter(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent event) {
                filterButton.setHtml("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                        + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + ((MenuItem) event.getItem()).getHtml());
                filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.all()));
                filterButton.setData("filter", "all");
                TabTicket.this.reloadTickets();
            }
        });
        itemAll.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.all()));
        menu.add(itemAll);

        menu.add(new SeparatorMenuItem());

        // "unclosed" becomes a status IS_NOT 3 condition in getFilterCondition, the one choice
        // that excludes a status instead of matching one.
        MenuItem itemUnClosed = new MenuItem(AppGlobal.getAppConstants().unclosed(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent event) {
                filterButton.setHtml("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                        + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + ((MenuItem) event.getItem()).getHtml());
                filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.unclosed()));
                filterButton.setData("filter", "unclosed");
                TabTicket.this.reloadTickets();
            }
        });
        itemUnClosed.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.unclosed()));
        menu.add(itemUnClosed);

        MenuItem itemSolved = new MenuItem(AppGlobal.getAppConstants().statusSolved(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent event) {
                filterButton.setHtml("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                        + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + ((MenuItem) event.getItem()).getHtml());
                filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.solved()));
                filterButton.setData("filter", "solved");
                TabTicket.this.reloadTickets();
            }
        });
        itemSolved.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.solved()));
        menu.add(itemSolved);

        MenuItem itemClosed = new MenuItem(AppGlobal.getAppConstants().txtClosed(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent event) {
                filterButton.setHtml("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                        + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + ((MenuItem) event.getItem()).getHtml());
                filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.closed()));
                filterButton.setData("filter", "closed");
                TabTicket.this.reloadTickets();
            }
        });
        itemClosed.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.closed()));
        menu.add(itemClosed);

        MenuItem itemOpen = new MenuItem(AppGlobal.getAppConstants().statusOpen(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent event) {
                filterButton.setHtml("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                        + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + ((MenuItem) event.getItem()).getHtml());
                filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.open()));
                filterButton.setData("filter", "open");
                TabTicket.this.reloadTickets();
            }
        });
        itemOpen.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.open()));
        menu.add(itemOpen);

        MenuItem itemOnHold = new MenuItem(AppGlobal.getAppConstants().txtOnHold(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent event) {
                filterButton.setHtml("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                        + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + ((MenuItem) event.getItem()).getHtml());
                filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.onHold()));
                filterButton.setData("filter", "on_hold");
                TabTicket.this.reloadTickets();
            }
        });
        itemOnHold.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.onHold()));
        menu.add(itemOnHold);

        menu.add(new SeparatorMenuItem());

        // The last-week and last-month choices store only the key. The date limit is computed at
        // each reload from the current time, so it moves forward while the choice stays selected.
        MenuItem itemLastWeek = new MenuItem(AppGlobal.getAppConstants().txtLastWeek(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent event) {
                filterButton.setHtml("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                        + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + ((MenuItem) event.getItem()).getHtml());
                filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.lastWeek()));
                filterButton.setData("filter", "last_week");
                TabTicket.this.reloadTickets();
            }
        });
        itemLastWeek.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.lastWeek()));
        menu.add(itemLastWeek);

        MenuItem itemLastMonth = new MenuItem(AppGlobal.getAppConstants().txtLastMonth(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent event) {
                filterButton.setHtml("<span class=\"label-filter-notifier\">" + AppGlobal.getAppConstants().filter() + ":"
                        + "</span><span class=\"label-filter-notifier-splitter\">&nbsp;</span>" + ((MenuItem) event.getItem()).getHtml());
                filterButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.lastMonth()));
                filterButton.setData("filter", "last_month");
                TabTicket.this.reloadTickets();
            }
        });
        itemLastMonth.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.lastMonth()));
        menu.add(itemLastMonth);

        filterButton.setMenu(menu);

        return filterButton;
    }

    /**
     * Pressing Enter in the subject field and clicking Search both go to searchTickets, which
     * ignores blank text and opens an advanced-search tab that runs the keyword. The Search
     * dropdown opens an empty advanced search instead.
     */
    protected HorizontalPanel createFilterSet() {
        _filterButton = createFilterButton();

        searchField = new TextField<String>();
        searchField.setEmptyText(AppGlobal.getAppConstants().filterBySubject());
        searchField.setToolTip(AppGlobal.getAppConstants().filterBySubject());
        searchField.setBorders(false);
        searchField.addKeyListener(new KeyListener() {
            public void componentKeyPress(ComponentEvent evt) {
                if (evt.getKeyCode() == KeyCodes.KEY_ENTER) {
                    TabTicket.this.searchTickets();
                }
            }
        });

        SplitButton btnSearch = new SplitButton(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent event) {
                TabTicket.this.searchTickets();
            }
        });

        final Menu menuSearch = new Menu();
        MenuItem itemAdvancedSearch = new MenuItem(AppGlobal.getAppConstants().txtAdvancedSearch(), new SelectionListener<MenuEvent>() {
            @Override
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.advancedSearch();
            }
        });
        itemAdvancedSearch.setIconStyle("icon-item-advanced-search");
        itemAdvancedSearch.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));
        menuSearch.add(itemAdvancedSearch);

        btnSearch.setMenu(menuSearch);

        btnSearch.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));

        HorizontalPanel hp = new HorizontalPanel();
        hp.setStyleName("ticket-search-box");
        hp.setSpacing(0);
        hp.add(_filterButton);
        hp.add(searchField);
        hp.add(btnSearch);
        return hp;
    }

    /**
     * The create button only opens its type menu. The menu is filled once, at toolbar build time,
     * from the ticket types in the initial data.
     */
    protected void addCreateTicketButton(ToolBar toolbar) {
        createTicketButton = new Button(AppGlobal.getAppConstants().txtCreateNew() + "...");
        createTicketButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.createNew()));

        _typeMenu = new Menu();
        createTicketButton.setMenu(_typeMenu);

        toolbar.add(createTicketButton);

        createTicketTypeMenu();
    }

    protected void addDeleteTicketButton(ToolBar toolbar) {
        Button btnDelete = new Button(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent event) {
                TabTicket.this.deleteTickets();
            }
        });
        btnDelete.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.delete()));
        toolbar.add(btnDelete);
    }

    /**
     * The label menu is fetched on hover and cached under the "labels" key. Its checks are reset
     * each time it opens, and the checked set is applied when the button loses focus while the
     * menu is closed.
     */
    protected void addLabelButton(ToolBar toolbar) {

        applyLabelButton = new Button(AppGlobal.getAppConstants().txtLabel());

        final Menu labelMenu = new Menu();
        labelMenu.setWidth(250);

        applyLabelButton.setMenu(labelMenu);
        applyLabelButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.label()));

        applyLabelButton.addListener(Events.OnMouseOver, new Listener<ComponentEvent>() {
            public void handleEvent(ComponentEvent be) {
                TabTicket.this.loadLabels(labelMenu);
            }
        });

        labelMenu.addListener(Events.Show, new Listener<MenuEvent>() {
            public void handleEvent(MenuEvent be) {
                // Items are enabled only when some rows are checked. With exactly one row, the
                // labels of the detail panel's current ticket are pre-checked, matched by id; with
                // none or several rows no box starts checked.
                List<BeanModel> selection = _ticketGrid.getSelectionModel().getSelectedItems();
                int selSize = selection == null ? 0 : selection.size();

                int n = labelMenu.getItemCount();
                for (int i = 0; i < n; i++) {
                    if (!(labelMenu.getItem(i) instanceof CheckMenuItem)) {
                        // The non-check item whose "itemName" data is "apply" follows the same
                        // rule of being enabled only when something is selected. Separators and
                        // the manage item are left unchanged.
                        if ("apply".equals(labelMenu.getItem(i).getData("itemName"))) {
                            labelMenu.getItem(i).setEnabled(selSize > 0);
                        }
                        continue;
                    }
                    CheckMenuItem mi = (CheckMenuItem) labelMenu.getItem(i);
                    mi.setEnabled(selSize > 0);
                    mi.setChecked(false);
                    if (selSize != 1) {
                        continue;
                    }
                    Ticket ticket = ticketWithDetailPanel.getTicket();
                    List<TicketLabel> labels = ticket.getLabels();
                    if (labels == null) {
                        continue;
                    }
                    for (TicketLabel label : labels) {
                        if (mi.getData("label") != null && label.getID() == ((TicketLabel) mi.getData("label")).getID()) {
                            mi.setChecked(true);
                            break;
                        }
                    }
                }
            }
        });

        // Blur fires when focus leaves the button. While the menu is still open the user is still
        // choosing, so applying waits until it closes. applyLabels then skips the request when a
        // single ticket's labels are unchanged.
        applyLabelButton.addListener(Events.OnBlur, new Listener<ComponentEvent>() {
            public void handleEvent(ComponentEvent be) {
                if (!labelMenu.isVisible()) {
                    TabTicket.this.applyLabels(labelMenu);
                }
            }
        });

        toolbar.add(applyLabelButton);
    }

    /**
     * Opens the bulk-edit dialog for the checked rows through editTickets.
     */
    protected void addEditButton(ToolBar toolbar) {
        bulkEditButton = new Button(AppGlobal.getAppConstants().bulkEdit(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                TabTicket.this.editTickets();
            }
        });
        bulkEditButton.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.edit()));

        toolbar.add(bulkEditButton);
    }

    /**
     * Walks the assign menu and collects every checked item's "agent" data: User objects go into
     * the list, and the string "super" sets the assign-to-super flag. Separators and unchecked
     * items are skipped, and the result goes to assignTickets.
     */
    private void assignAgents(Menu menu) {
        int itemCount = menu.getItemCount();
        ArrayList<User> users = new ArrayList<User>();
        boolean assignToSuper = false;
        for (int i = 0; i < itemCount; i++) {
            if (!(menu.getItem(i) instanceof CheckMenuItem)) {
                continue;
            }
            CheckMenuItem cmi = (CheckMenuItem) menu.getItem(i);
            if (!cmi.isChecked()) {
                continue;
            }
            Object o = cmi.getData("agent");
            if (o instanceof User) {
                users.add((User) o);
            } else if ("super".equals(o)) {
                assignToSuper = true;
            }
        }

        assignTickets(users, assignToSuper);
    }

    /**
     * hideOnClick is false so several agents can be toggled in one opening. Any click records
     * "agentSelected" on this tab, which the blur handler reads to decide whether an assignment is
     * needed.
     */
    private void addAgentsMenuItem(final Menu menu, User user, boolean enabled) {
        String menuItemName = user.getName();

        CheckMenuItem item = new CheckMenuItem(menuItemName);
        item.setData("agent", user);
        item.setHideOnClick(false);
        item.addSelectionListener(new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.setData("agentSelected", "true");
            }
        });
        item.setEnabled(enabled);
        menu.add(item);
    }

    /**
     * A sub customer first gets an entry for the super customer, named after it or "super" when it
     * is unknown, followed by a separator. The current user always comes next, then the other
     * technicians in sorted order, skipping the current user by id. Items start enabled only if
     * rows are checked, and the Show listener corrects this each time the menu opens.
     */
    private void refreshAgentsMenu(Menu agentsMenu, List<ModelUser> agents) {
        List<BeanModel> selection = _ticketGrid.getSelectionModel().getSelectedItems();
        boolean enabled = selection.size() > 0;
        if (AppGlobal.getCustomer().isSub()) {
            String s = "super";
            if (AppGlobal.getSuperCustomer() != null) {
                s = AppGlobal.getSuperCustomer().getName();
            }
            CheckMenuItem item = new CheckMenuItem(s);
            item.setData("agent", "super");
            item.setHideOnClick(false);
            item.addSelectionListener(new SelectionListener<MenuEvent>() {
                public void componentSelected(MenuEvent menuEvent) {
                    TabTicket.this.setData("agentSelected", "true");
                }
            });
            item.setEnabled(enabled);
            agentsMenu.add(item);
        }

        if (AppGlobal.getCustomer().isSub()) {
            agentsMenu.add(new SeparatorMenuItem());
        }

        User currentUser = (User) ClientState.getInstance().getUser();
        addAgentsMenuItem(agentsMenu, currentUser, enabled);

        if (agents != null && agents.size() > 0) {
            // The separator between the current user and the others is added only when more than
            // one technician came back, since a single one is usually the current user, who is
            // skipped below.
            if (agents.size() > 1) {
                agentsMenu.add(new SeparatorMenuItem());
            }
            // Sorts the list from the service callback in place, by ModelUser's natural order.
            Collections.sort(agents);

            for (ModelUser agent : agents) {
                if (agent.getUser().getId() == currentUser.getId()) {
                    continue;
                }
                addAgentsMenuItem(agentsMenu, agent.getUser(), enabled);
            }
        }
    }

    /**
     * Setting "agents" to "false" makes the next hover over Assign clear the menu and fetch
     * technicians again.
     */
    public void reloadAgentsMenu() {
        setData("agents", "false");
    }

    /**
     * The "agents" flag is set to "true" as soon as the request is sent, so hovers during the
     * request do not fetch again, and it is reset to "false" on failure so a later hover retries.
     * The menu is emptied first so old entries disappear while the new list loads.
     */
    private void loadAgents(final Menu labelMenu) {
        // reload agents menu
        if (getData("agents") == null || !"true".equals(getData("agents"))) {
            labelMenu.removeAll();
            ServiceProvider.getInstance().getUserService().getAllTechnicians(new AsyncCallback<ArrayList<ModelUser>>() {
                public void onFailure(Throwable throwable) {
                    setData("agents", "false");
                    AppGlobal.handleRequestException(throwable);
                }

                public void onSuccess(ArrayList<ModelUser> modelUsers) {
                    refreshAgentsMenu(labelMenu, modelUsers);
                }
            });
            setData("agents", "true");
        }
    }

    /**
     * Every action item carries a "group" data value, and refreshMoreMenu, run on each hover
     * together with initGroupMenu, enables or relabels items by that value. Items are therefore
     * set up once here and adjusted on each hover.
     */
    protected void addMoreActionButton(ToolBar toolbar) {
        final Button moreButton = new Button(AppGlobal.getAppConstants().more());
        moreButton.setIconStyle("icon-btn-more");
        final Menu menu = new Menu();
        moreButton.setMenu(menu);

        moreButton.addListener(Events.OnMouseOver, new Listener<ComponentEvent>() {
            public void handleEvent(ComponentEvent be) {
                TabTicket.this.refreshMoreMenu(menu);
                TabTicket.this.initGroupMenu();
            }
        });

        //Additional actions
        int role = AppGlobal.getCurrentUser().getRole();
        PrefTechnician.PrefPermission permission = AppGlobal.getTechPermission();

        // The close item exists only for roles 0 and 1, or for role 2 when a technician permission
        // object is present and its edit permission allows closing; other roles never get it.
        if (role == 1 || role == 0
                || (role == 2 && permission != null && permission.getPermissionEdit().canCloseTicket())) {
            MenuItem itemClose = new MenuItem(AppGlobal.getAppConstants().close(), new SelectionListener<MenuEvent>() {
                public void componentSelected(MenuEvent menuEvent) {
                    TabTicket.this.closeTickets();
                }
            });
            menu.add(itemClose);
            itemClose.setData("group", "ticket");
        }

        MenuItem itemSolved = new MenuItem(AppGlobal.getAppConstants().resolved(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.resolveTickets();
            }
        });
        menu.add(itemSolved);
        itemSolved.setData("group", "ticket");

        menu.add(new SeparatorMenuItem());

        MenuItem itemReportSpam = new MenuItem(AppGlobal.getAppConstants().reportSpam(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.reportSpams();
            }
        });
        itemReportSpam.setData("group", "ticket");
        menu.add(itemReportSpam);

        MenuItem itemUnreportSpam = new MenuItem(AppGlobal.getAppConstants().notSpam(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.unreportSpams();
            }
        });
        menu.add(itemUnreportSpam);
        itemUnreportSpam.setData("group", "spam");

        MenuItem itemNotTicket = new MenuItem(AppGlobal.getAppConstants().notTicket(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.applyNotTicket();
            }
        });
        menu.add(itemNotTicket);
        itemNotTicket.setData("group", "non-ticket");

        MenuItem itemEmpty = new MenuItem(AppGlobal.getAppConstants().empty(), new SelectionListener<MenuEvent>() {
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.applyEmpty();
            }
        });
        menu.add(itemEmpty);
        itemEmpty.setData("group", "draft");

        menu.add(new SeparatorMenuItem());

        //Additional MENUs
        MenuItem itemGroup = new MenuItem(AppGlobal.getAppConstants().group());

        menu.add(itemGroup);

        menuGroup = new Menu();
        itemGroup.setSubMenu(menuGroup);

        toolbar.add(moreButton);
    }

    /**
     * Setting "groups" to "false" makes the next hover over More reload the group submenu.
     */
    public void reloadGroupMenu() {
        setData("groups", "false");
    }

    /**
     * Uses two flags: the submenu's "loading" value blocks a second request while one is pending,
     * and this tab's "groups" value skips reloading after a success. Unlike the label and agent
     * menus, "groups" becomes "true" only in onSuccess, so after a failure the next hover tries
     * again.
     */
    private void initGroupMenu() {
        if ("true".equals(menuGroup.getData("loading"))) {
            return;
        }
        if (!"true".equals(getData("groups"))) {
            menuGroup.removeAll();
            menuGroup.setData("loading", "true");
            ServiceProvider.getInstance().getMainService().getGroups(new AsyncCallback<ArrayList<Group>>() {
                public void onFailure(Throwable throwable) {
                    menuGroup.setData("loading", "false");
                    AppGlobal.handleRequestException(throwable);
                }

                public void onSuccess(ArrayList<Group> groups) {
                    menuGroup.setData("loading", "false");
                    setData("groups", "true");
                    if (groups != null && groups.size() > 0) {
                        for (final Group group : groups) {
                            MenuItem item = new MenuItem(group.getName(), new SelectionListener<MenuEvent>() {
                                public void componentSelected(MenuEvent menuEvent) {
                                    TabTicket.this.applyTicketGroup(group);
                                }
                            });
                            menuGroup.add(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends one edit request that carries a SET_GROUP action for all selected ticket ids. A null
     * reply shows a plain failure alert; any other reply reloads with the current filter and
     * label.
     */
    private void applyTicketGroup(final Group group) {
        List<Ticket> tickets = getSelectedTickets();
        if (tickets == null || tickets.size() == 0) {
            AppGlobal.alert(AppGlobal.getAppConstants().confirmSelectItems());
            return;
        }
        long[] ids = new long[tickets.size()];
        int i = 0;
        for (Ticket ticket : tickets) {
            ids[i++] = ticket.getID();
        }
        TicketsEditCondition condition = new TicketsEditCondition();
        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SET_GROUP);
        action.setValue(group);

        condition.addAction(action);
        ServiceProvider.getInstance().getTicketService().editTickets(ids, condition, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String ticket) {
                if (ticket == null) {
                    AppGlobal.alert("Failed");
                } else {
                    TabTicket.this.reloadTickets();
                }
            }
        });
    }

    /**
     * Shows the select-items alert and returns null when no row is checked; otherwise returns the
     * tickets of the checked rows in selection order.
     */
    private List<Ticket> getSelectTickets() {
        List<BeanModel> selected = _ticketGrid.getSelectionModel().getSelectedItems();
        if (selected.size() == 0) {
            AppGlobal.alert(AppGlobal.getAppConstants().confirmSelectItems());
            return null;
        }
        List<Ticket> tickets = new ArrayList<Ticket>();
        for (BeanModel bm : selected) {
            ModelTicket md = (ModelTicket) bm.getBean();
            Ticket t = null;
            tickets.add(md.getTicket());
        }
        return tickets;
    }

    /**
     * getSelectedTickets returns null for an empty selection, which the null check turns into the
     * select-items alert. After the browser confirm, a reply of "succeed" reloads, and any other
     * reply text is shown as the alert message.
     */
    private void closeTickets() {
        List<Ticket> tickets = getSelectedTickets();
        if (tickets == null || tickets.size() == 0) {
            AppGlobal.alert(AppGlobal.getAppConstants().confirmSelectItems());
            return;
        }
        if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmCloseTicket())) {
            return;
        }
        ServiceProvider.getInstance().getTicketService().closeTickets(tickets, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                if ("succeed".equals(s)) {
                    TabTicket.this.reloadTickets();
                } else {
                    AppGlobal.alert(s);
                }
            }
        });
    }

    /**
     * Same flow as closeTickets, with the resolve confirmation and service call; no role check
     * applies to this item.
     */
    private void resolveTickets() {
        List<Ticket> tickets = getSelectedTickets();
        if (tickets == null || tickets.size() == 0) {
            AppGlobal.alert(AppGlobal.getAppConstants().confirmSelectItems());
            return;
        }
        if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmResoveTicket())) {
            return;
        }
        ServiceProvider.getInstance().getTicketService().resolveTickets(tickets, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                if ("succeed".equals(s)) {
                    TabTicket.this.reloadTickets();
                } else {
                    AppGlobal.alert(s);
                }
            }
        });
    }

    /**
     * Follows the label button's pattern of loading on hover, pre-checking on show and applying on
     * blur. Here the assignment runs only if an item was clicked since the last blur, and
     * "agentSelected" is reset on every blur that finds the menu closed.
     */
    protected void addAssignButton(ToolBar toolbar) {

        Button btnAssignTo = new Button(AppGlobal.getAppConstants().assignTo());

        final Menu menu = new Menu();
        menu.setWidth(250);

        btnAssignTo.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.assignTo()));

        btnAssignTo.addListener(Events.OnMouseOver, new Listener<ComponentEvent>() {
            @Override
            public void handleEvent(ComponentEvent be) {
                TabTicket.this.loadAgents(menu);
            }
        });

        btnAssignTo.addListener(Events.OnBlur, new Listener<ComponentEvent>() {
            public void handleEvent(ComponentEvent be) {
                if (menu.isVisible()) {
                    return;
                }
                if ("true".equals(TabTicket.this.getData("agentSelected"))) {
                    TabTicket.this.assignAgents(menu);
                }
                TabTicket.this.setData("agentSelected", "false");
            }
        });

        menu.addListener(Events.Show, new Listener<MenuEvent>() {
            public void handleEvent(MenuEvent be) {
                // With exactly one checked row, the super entry is pre-checked when the detail
                // panel's ticket is assigned to super, and each technician entry whose id is among
                // that ticket's assignees is checked. With none or several rows every entry starts
                // unchecked.
                List<BeanModel> selection = _ticketGrid.getSelectionModel().getSelectedItems();
                int selSize = selection == null ? 0 : selection.size();

                int n = menu.getItemCount();
                for (int i = 0; i < n; i++) {
                    if (!(menu.getItem(i) instanceof CheckMenuItem)) {
                        continue;
                    }
                    CheckMenuItem mi = (CheckMenuItem) menu.getItem(i);

                    mi.setEnabled(selSize > 0);

                    mi.setChecked(false);
                    if (selSize != 1) {
                        continue;
                    }
                    Ticket ticket = ticketWithDetailPanel.getTicket();
                    HashSet<User> agents = ticket.getAssignTechs();

                    Object o = mi.getData("agent");
                    if (o instanceof String && "super".equals(o) && ticket.isSuper()) {
                        mi.setChecked(true);
                    }

                    if (agents == null) {
                        continue;
                    }
                    for (User agent : agents) {
                        if (o != null && o instanceof User && ((User) o).getId() == agent.getId()) {
                            mi.setChecked(true);
                            break;
                        }
                    }
                }
            }
        });

        btnAssignTo.setMenu(menu);

        toolbar.add(btnAssignTo);
    }

    // Notice: not add spam button instantly
    protected Button createReportSpamButton() {
        // refreshToolBar shows one of _btnReportSpam and _btnUnreportSpam depending on whether the
        // spam view is active, and toggles the toolbar item just before each, so a
        // SeparatorToolItem must precede them.
        return new Button(AppGlobal.getAppConstants().reportSpam(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                TabTicket.this.reportSpams();
            }
        });
    }

    // Notice: not add spam button instantly
    protected Button createUnreportSpamButton() {
        return new Button(AppGlobal.getAppConstants().notSpam(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                TabTicket.this.unreportSpams();
            }
        });
    }

    /**
     * The filter and search set always comes first. Each later button is added right after its own
     * SeparatorToolItem, which setItemVisibleBefore relies on when it hides a button together with
     * the separator before it. Create, delete and bulk edit depend on the app's permission checks,
     * and the storage message is appended last, hidden.
     */
    protected ToolBar createToolBar() {
        ToolBar toolbar = new ToolBar();

        toolbar.add(createFilterSet());

        if (AppGlobal.canAddProblem()) {
            toolbar.add(new SeparatorToolItem());
            addCreateTicketButton(toolbar);
        }
        if (AppGlobal.canDeleteTicket()) {
            toolbar.add(new SeparatorToolItem());
            addDeleteTicketButton(toolbar);
        }

        toolbar.add(new SeparatorToolItem());
        addLabelButton(toolbar);

        if (AppGlobal.canEditTicket()) {
            toolbar.add(new SeparatorToolItem());
            addEditButton(toolbar);
        }

        toolbar.add(new SeparatorToolItem());
        addAssignButton(toolbar);

        toolbar.add(new SeparatorToolItem());
        addMoreActionButton(toolbar);
        // create storage exceed message
        storageExceedMsg = createStorageExceedMessage();
        toolbar.add(storageExceedMsg);
        storageExceedMsg.setVisible(false);

        return toolbar;
    }

    /**
     * Shown in place of the storage-dependent buttons; its text is fixed rather than taken from
     * the app constants.
     */
    public Label createStorageExceedMessage() {
        Label l = new Label("Storage exceeds the max value. ");
        l.setStyleName("msg-error");
        return l;
    }

    private Button createEmptyButton() {
        // Same action as the More menu's draft-group item, calling applyEmpty.
        return new Button(AppGlobal.getAppConstants().empty(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                TabTicket.this.applyEmpty();
            }
        });
    }

    /**
     * Empties only the spam or trash view, choosing MARK_AS_SPAM or MARK_AS_TRASH from the
     * selected label; any other label returns without a request. On success the customer is
     * re-read so storage-dependent toolbar state is updated, then the list reloads.
     */
    private void applyEmpty() {
        short mark = -1;
        if ("spam".equals(_ticketLabelPanel.getLabel())) {
            mark = Ticket.MARK_AS_SPAM;
        } else if ("trash".equals(_ticketLabelPanel.getLabel())) {
            mark = Ticket.MARK_AS_TRASH;
        }
        if (mark == -1) {
            return;
        }
        ServiceProvider.getInstance().getTicketService().empty(mark, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                TabTicket.this.updateStorageAndRefreshToolBar();
                TabTicket.this.reloadTickets();
            }
        });
    }

    /**
     * A button without text; refreshToolBar sets its text when it is stored in _nonTicketButton.
     */
    private Button createNonTicketButton() {
        Button button = new Button();
        button.addSelectionListener(new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                TabTicket.this.applyNotTicket();
            }
        });
        return button;
    }

    /**
     * Toggles the non-ticket mark. Outside the non_ticket label every selected ticket gets mark 1,
     * the value getLabelCondition matches for that label; inside it they get mark 0 and leave the
     * non-ticket list. The Ticket objects of the grid rows are changed before the request is sent.
     */
    private void applyNotTicket() {
        ArrayList<Ticket> tickets = getSelectedTickets();
        if (tickets == null || tickets.size() == 0) {
            return;
        }
        boolean ticketView = !"non_ticket".equals(_ticketLabelPanel.getLabel());
        for (Ticket t : tickets) {
            t.setMarkAs((ticketView) ? (short) 1 : (short) 0);
        }
        ServiceProvider.getInstance().getTicketService().updateMark(tickets, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                TabTicket.this.reloadTicketGrid();
            }
        });
    }

    /**
     * Rebuilds the create menu from the initial data; with no types it stays empty. Type id 0 is
     * shown with the request text and id 1 with the problem text, and any other id gets a null
     * item text. Each item passes its name and id to createNewTicketDialog.
     */
    private void createTicketTypeMenu() {
        _typeMenu.removeAll();

        List<TicketType> ticketTypes = HelpDesk.getInitialData().ticketTypes;

        if (ticketTypes == null || ticketTypes.size() <= 0) {
            return;
        }

        for (final TicketType type : ticketTypes) {
            final String itemName;
            if (type.getID() == 0) {
                itemName = AppGlobal.getAppConstants().typeRequest();
            } else if (type.getID() == 1) {
                itemName = AppGlobal.getAppConstants().typeProblem();
            } else {
                itemName = null;
            }

            MenuItem item = new MenuItem(itemName, new SelectionListener<MenuEvent>() {
                @Override
                public void componentSelected(MenuEvent menuEvent) {
                    createNewTicketDialog(itemName, type.getID());
                }
            });
            _typeMenu.add(item);
        }
    }

    /**
     * Collects the TicketLabel data of every checked item. An empty list is passed on as well, so
     * unchecking every label still reaches applyLabels.
     */
    private void applyLabels(Menu labelMenu) {
        int itemCount = labelMenu.getItemCount();
        List<TicketLabel> labels = new ArrayList<TicketLabel>();
        for (int i = 0; i < itemCount; i++) {
            if (!(labelMenu.getItem(i) instanceof CheckMenuItem)) {
                continue;
            }
            CheckMenuItem cmi = (CheckMenuItem) labelMenu.getItem(i);
            if (!cmi.isChecked()) {
                continue;
            }
            labels.add((TicketLabel) cmi.getData("label"));
        }
        this.applyLabels(labels);
    }

    /**
     * Skips the request when nothing is selected. For a single row it also skips when nothing
     * changed: no current labels and none checked, or equal counts with every current label
     * contained in the checked list by equals. For example, a ticket with {A, B} and checked [B,
     * A] sends nothing. Several rows always send.
     */
    private void applyLabels(List<TicketLabel> labels) {
        List<BeanModel> selection = _ticketGrid.getSelectionModel().getSelectedItems();
        if (selection.size() == 0) {
            return;
        }
        if (selection.size() == 1) {
            Ticket ticket = ticketWithDetailPanel.getTicket();
            List<TicketLabel> tlabels = ticket.getLabels();
            if (tlabels == null || tlabels.size() == 0) {
                if (labels.size() == 0) {
                    return;
                }
            } else if (labels.size() == tlabels.size()) {
                boolean same = true;
                for (TicketLabel l : tlabels) {
                    if (!labels.contains(l)) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    return;
                }
            }
        }
        List<Ticket> tickets = new ArrayList<Ticket>();
        for (BeanModel bm : selection) {
            ModelTicket md = (ModelTicket) bm.getBean();
            tickets.add(md.getTicket());
        }
        ArrayList<Long> ticketIds = new ArrayList<Long>();
        for (Ticket ticket : tickets) {
            ticketIds.add(ticket.getID());
        }
        ArrayList<Long> labelIds = new ArrayList<Long>();
        for (TicketLabel label : labels) {
            labelIds.add(label.getID());
        }
        ServiceProvider.getInstance().getLabelService().applyLabels(labelIds, ticketIds, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            // On success only the detail panel's current ticket is refreshed, not the grid, and
            // the label counts are reloaded.
            public void onSuccess(String s) {
                if ("succeed".equals(s)) {
                    ticketWithDetailPanel.refreshDetailContent(ticketWithDetailPanel.getTicket());
                    reloadLabelNum();
                } else {
                    AppGlobal.alert(AppGlobal.getAppConstants().applyLabelsFailed());
                }
            }
        });
    }

    /**
     * Uses the same cache pattern as loadAgents, with the "labels" key; reloadTicketLabels(true)
     * resets it so the next hover fetches again.
     */
    protected void loadLabels(final Menu labelMenu) {
        // reload label menu
        if (getData("labels") == null || !"true".equals(getData("labels"))) {
            labelMenu.removeAll();
            ServiceProvider.getInstance().getLabelService().getLabels(new AsyncCallback<ArrayList<TicketLabel>>() {
                public void onFailure(Throwable throwable) {
                    setData("labels", "false");
                    AppGlobal.handleRequestException(throwable);
                }

                public void onSuccess(ArrayList<TicketLabel> labels) {
                    refreshLabelMenu(labelMenu, labels);
                }
            });
            setData("labels", "true");
        }
    }

    /**
     * A separator is inserted each time the label kind switches between customer labels and the
     * others, so labels arriving grouped by kind get a single separator. Names are HTML-escaped
     * because item text is rendered as HTML, and customer labels get a small "global" suffix. The
     * manage item always comes last, even when the list is null or empty.
     */
    private void refreshLabelMenu(Menu labelMenu, List<TicketLabel> labels) {
        if (labels != null && labels.size() > 0) {
            List<BeanModel> selection = _ticketGrid.getSelectionModel().getSelectedItems();
            int size = selection.size();
            int flag = -1;
            for (TicketLabel label : labels) {
                boolean isCustomer = label instanceof TicketCustomerLabel;
                int iFlag = isCustomer ? 0 : 1;
                if (flag == -1) {
                    flag = iFlag;
                }
                if (flag != iFlag) {
                    labelMenu.add(new SeparatorMenuItem());
                    flag = iFlag;
                }
                String menuItemName = isCustomer ? (SafeHtmlUtils.htmlEscape(label.getName()) + "<span style=\"font-size:10px;color:rgb(225,155,155)\">-("
                        + AppGlobal.getAppConstants().global() + ")</span>") : (SafeHtmlUtils.htmlEscape(label.getName()));
                CheckMenuItem item = new CheckMenuItem(menuItemName);
                item.setData("label", label);
                item.setHideOnClick(false);
                item.setEnabled(size > 0);
                labelMenu.add(item);
            }
            if (labelMenu.getItemCount() > 0) {
                labelMenu.add(new SeparatorMenuItem());
            }
        }

        final MenuItem mi = new MenuItem(AppGlobal.getAppConstants().manageLabels(), new SelectionListener<MenuEvent>() {
            @Override
            public void componentSelected(MenuEvent menuEvent) {
                TabTicket.this.manageLabels();
            }
        });
        labelMenu.add(mi);
    }

    /**
     * The panel's callbacks reload the label list. Adding or deleting also clears the label menu
     * cache, while sorting only reorders the panel. The dialog hides its OK button and its doOk
     * does nothing, so only closing it ends the session.
     */
    private void manageLabels() {

        LabelManagePanel p = new LabelManagePanel() {
            @Override
            protected void sortLabelsCallback() {
                super.sortLabelsCallback();
                TabTicket.this.reloadTicketLabels(false);
            }

            @Override
            protected void addLabelCallback(TicketLabel label) {
                super.addLabelCallback(label);
                TabTicket.this.reloadTicketLabels(true);
            }

            @Override
            protected void deleteLabelCallback() {
                super.deleteLabelCallback();
                TabTicket.this.reloadTicketLabels(true);
            }
        };
        ConfirmDialog confirmDialog = new ConfirmDialog(p, true) {
            public void doOk() {
            }
        };
        confirmDialog.setAutoSize(false);
        confirmDialog.setSize(700, 460);
        confirmDialog.setLayout(new FitLayout());
        confirmDialog.hideOkButton();
        confirmDialog.setHeading(AppGlobal.getAppConstants().manageLabels());
        confirmDialog.show();
    }

    /**
     * Compares assignees by user id: a null set never matches, sizes must be equal, and every id
     * in the set must appear in the list. For example, ids {3, 5} against [5, 3] match, while {3,
     * 5} against [3, 3] fail because 5 is not found.
     */
    private static boolean sameAgents(HashSet<User> ts, List<User> agents) {
        if (ts == null) {
            return false;
        }
        if (ts.size() != agents.size()) {
            return false;
        }
        for (User u : ts) {
            long id = u.getId();
            boolean found = false;
            for (User mu : agents) {
                if (id == mu.getId()) {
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

    protected void assignTickets(ArrayList<User> agents, boolean assignToSuper) {
        List<BeanModel> selected = _ticketGrid.getSelectionModel().getSelectedItems();
        if (selected.size() == 0) {
            AppGlobal.alert(AppGlobal.getAppConstants().confirmSelectItems());
            return;
        }
        long[] ids = new long[selected.size()];
        List<Long> newIds = new ArrayList<Long>();
        for (int i = 0, n = ids.length; i < n; i++) {
            ModelTicket md = (ModelTicket) selected.get(i).getBean();
            Ticket t = null;
            // With exactly one row the detail panel's ticket is used instead of the row's, so its
            // assignees and super state are compared; with several rows each row's own ticket is
            // used.
            if (ids.length == 1) {
                t = ticketWithDetailPanel.getTicket();
            } else {
                t = md.getTicket();
            }
            ids[i] = t.getID();
            HashSet<User> ts = t.getAssignTechs();
            // A ticket is left out of the request only when it is already super, super stays
            // checked and its assigned technicians match the checked agents by id. Every other
            // ticket is sent, including any ticket with no assignees, since sameAgents returns
            // false for a null set.
            if (!t.isSuper() || !assignToSuper || !sameAgents(ts, agents)) {
                newIds.add(ids[i]);
            }
        }
        // When every selected ticket was left out, no request is sent and nothing reloads.
        if (newIds.size() == 0) {
            return;
        }
        long[] tids = new long[newIds.size()];
        for (int i = 0; i < tids.length; i++) {
            tids[i] = newIds.get(i);
        }
        ServiceProvider.getInstance().getTicketService().assignTickets(tids, agents, assignToSuper, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            // On "succeed" both the grid and the detail content are reloaded, since assignees show
            // in both; any other reply shows the assign-failed alert.
            public void onSuccess(String s) {
                if ("succeed".equals(s)) {
                    reloadTicketGrid();
                    ticketWithDetailPanel.refreshDetailContent();
                } else {
                    AppGlobal.alert(AppGlobal.getAppConstants().assignTicketsFailed());
                }

            }
        });
    }

    /**
     * The ids are captured when the dialog opens, so changing the grid selection afterwards does
     * not change what is submitted. Clicking OK disables the button before submitting, and the
     * success callback reloads the grid, hides the dialog and refreshes the detail panel.
     */
    protected void editTickets() {
        List<BeanModel> selected = _ticketGrid.getSelectionModel().getSelectedItems();
        final long[] ids = new long[selected.size()];
        for (int i = 0, n = ids.length; i < n; i++) {
            ModelTicket md = (ModelTicket) selected.get(i).getBean();
            ids[i] = md.getTicket().getID();
        }
        final TicketsEditPanel p = new TicketsEditPanel() {

            @Override
            protected void editTicketsCallback() {
                TabTicket.this.reloadTicketGrid();
                confirmDialogEditTickets.setVisible(false);
                ticketWithDetailPanel.refreshDetailContent();
            }
        };

        confirmDialogEditTickets = new ConfirmDialog(p, true) {
            public void doOk() {
                confirmDialogEditTickets.getOkButton().setEnabled(false);
                p.doSubmit(ids);
            }
        };
        confirmDialogEditTickets.setHeading(AppGlobal.getAppConstants().editTickets());
        confirmDialogEditTickets.setAutoSize(false);
        confirmDialogEditTickets.setLayout(new FitLayout());
        confirmDialogEditTickets.setSize(640, 450);
        confirmDialogEditTickets.show();
    }

    /**
     * Starts a fresh config at offset 0 with PAGE_LIMIT rows. The form's filter goes under
     * "ticket_filter"; a null filter loads with no properties at all, and no toolbar refresh
     * happens here.
     */
    protected void doFilter(TicketFilter filter) {
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, PAGE_LIMIT);
        if (filter != null) {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("ticket_filter", filter);
            config.setProperties(props);
        }
        config.setSortDir(_loader.getSortDir());
        config.setSortField(_loader.getSortField());
        _loader.load(config);
    }

    protected void advancedSearch() {
        advancedSearch(null);
    }

    /**
     * Opens a closable main tab and builds its TabTicketSearch on the first Select event, when the
     * tab is still empty. The setSelection call at the end fires that event at once. Later
     * selections reload the results only when a hidden-tab reload has set the tab's "refresh" data
     * to "true".
     */
    protected void advancedSearch(final String keyword) {
        final TabItem tabAdvancedSearch = new TabItem(AppGlobal.getAppConstants().txtAdvancedSearch());
        tabAdvancedSearch.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));
        tabAdvancedSearch.setLayout(new FitLayout());
        tabAdvancedSearch.setClosable(true);
        HelpDesk.getMainPanel().getMainTabs().add(tabAdvancedSearch);
        tabAdvancedSearch.addListener(Events.Select, new Listener<ComponentEvent>() {
            public void handleEvent(ComponentEvent be) {
                if (tabAdvancedSearch.getItemCount() == 0) {
                    TabTicketSearch tabTicket = new TabTicketSearch(keyword) {
                        @Override
                        public void refreshRequired() {
                            tabAdvancedSearch.setData("refresh", "true");
                        }

                        // A keyword from the quick search field runs as soon as the search view is
                        // built (build runs after rendering). A plain advanced search waits for input.
                        @Override
                        protected void onComplete() {
                            super.onComplete();
                            if (keyword != null) {
                                search();
                            }
                        }
                    };
                    tabAdvancedSearch.add(tabTicket);
                    tabAdvancedSearch.layout();
                } else if ("true".equals(tabAdvancedSearch.getData("refresh"))) {
                    TabTicketSearch tabTicket = (TabTicketSearch) tabAdvancedSearch.getItem(0);
                    tabTicket.loadTickets(false);
                    tabAdvancedSearch.setData("refresh", "false");
                }
            }
        });
        HelpDesk.getMainPanel().getMainTabs().setSelection(tabAdvancedSearch);
    }

    public ContentPanel getWestContainer() {
        return westContainer;
    }

    /**
     * Same as doFilter, but the search condition goes under "condition", and the toolbar is
     * refreshed after the load starts.
     */
    protected void doSubmit(TicketSearchCondition condition) {
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, PAGE_LIMIT);
        if (condition != null) {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("condition", condition);
            config.setProperties(props);
        }
        config.setSortDir(_loader.getSortDir());
        config.setSortField(_loader.getSortField());
        _loader.load(config);
        refreshToolBar();
    }

    /**
     * Builds the same filter and label conditions as reloadTickets, but adds no "filter" property
     * and does not refresh the toolbar.
     */
    protected void loadLabelTickets() {
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, PAGE_LIMIT);
        Map<String, Object> props = new HashMap<String, Object>();

        List<Condition> conditions = new ArrayList<Condition>();
        Condition filterCondition = getFilterCondition();
        if (filterCondition != null) {
            conditions.add(filterCondition);
        }
        Condition labelCondition = getLabelCondition();
        if (labelCondition != null) {
            conditions.add(labelCondition);
        }

        TicketSearchCondition condition = new TicketSearchCondition();
        condition.setConditions(conditions);
        props.put("condition", condition);

        config.setProperties(props);
        config.setSortDir(_loader.getSortDir());
        config.setSortField(_loader.getSortField());
        _loader.load(config);
    }

    /**
     * Turns the filter key into one condition: closed is status IS 3, unclosed is status IS_NOT 3,
     * open IS 0, on_hold IS 1 and solved IS 2. The date keys use creation date GT a time in the
     * past. "all", or any other key, yields null and no condition.
     */
    private Condition getFilterCondition() {
        String filter = (String) _filterButton.getData("filter");

        if ("closed".equals(filter)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.STATUS);
            condition.setValue((short) 3);
            return condition;
        }

        if ("unclosed".equals(filter)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS_NOT);
            condition.setProperty(Ticket.Property.STATUS);
            condition.setValue((short) 3);
            return condition;
        }

        if ("open".equals(filter)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.STATUS);
            condition.setValue((short) 0);
            return condition;
        }

        if ("on_hold".equals(filter)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.STATUS);
            condition.setValue((short) 1);
            return condition;
        }

        if ("solved".equals(filter)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.STATUS);
            condition.setValue((short) 2);
            return condition;
        }

        if ("last_week".equals(filter)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setProperty(Ticket.Property.CREATE_DATE);
            condition.setComparator(Condition.Comparator.GT);
            // The limit is the time value seven days before the moment of the reload, so only
            // tickets created after it match; last_month below uses thirty days the same way.
            DateWrapper dr = new DateWrapper(new Date());
            dr = dr.addDays(-7);
            condition.setValue(dr.getTime());
            return condition;
        }

        if ("last_month".equals(filter)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setProperty(Ticket.Property.CREATE_DATE);
            condition.setComparator(Condition.Comparator.GT);
            DateWrapper dr = new DateWrapper(new Date());
            dr = dr.addDays(-30);
            condition.setValue(dr.getTime());
            return condition;
        }
        return null;
    }

    /**
     * A null label string means a custom label is selected, matched by label id unless the id is
     * -1, meaning none is selected. The built-in names map to fixed conditions: request and
     * problem use type 0 and 1, as in createTicketTypeMenu; the assignee and creator labels use
     * the current user, not_assigned uses a null assignee, and non_ticket, spam and trash use mark
     * 1, 100 and 101. Any other name yields null.
     */
    private Condition getLabelCondition() {
        String label = _ticketLabelPanel.getLabel();
        if (label == null) {
            long labelID = _ticketLabelPanel.getLabelID();
            if (labelID != -1L) {
                Condition.NumberCondition condition = new Condition.NumberCondition();
                condition.setProperty(Ticket.Property.LABEL);
                condition.setComparator(Condition.Comparator.IS);
                condition.setValue(labelID);
                return condition;
            }
        }
        if ("request".equals(label)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.REQUEST_TYPE);
            condition.setValue((short) 0);
            return condition;
        }

        if ("problem".equals(label)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.REQUEST_TYPE);
            condition.setValue((short) 1);
            return condition;
        }

        if ("assigned_to_me".equals(label)) {
            UserCondition condition = new UserCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.ASSIGNED_TO);
            condition.setValue(AppGlobal.getCurrentUser());
            return condition;
        }

        if ("not_assigned".equals(label)) {
            UserCondition condition = new UserCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.ASSIGNED_TO);
            condition.setValue(null);
            return condition;
        }

        if ("created_by_myself".equals(label)) {
            UserCondition condition = new UserCondition();
            condition.setProperty(Ticket.Property.CREATOR);
            condition.setComparator(Condition.Comparator.IS);
            condition.setValue(AppGlobal.getCurrentUser());
            return condition;
        }

        if ("non_ticket".equals(label)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.MARK);
            condition.setValue((short) 1);
            return condition;
        }

        if ("spam".equals(label)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.MARK);
            condition.setValue((short) 100);
            return condition;
        }

        if ("trash".equals(label)) {
            Condition.NumberCondition condition = new Condition.NumberCondition();
            condition.setComparator(Condition.Comparator.IS);
            condition.setProperty(Ticket.Property.MARK);
            condition.setValue((short) 101);
            return condition;
        }
        return null;
    }

    /**
     * Replaces the center with the sent-mail list. A sent entry links either to a ticket id,
     * opened directly, or to a comment id, which first needs a service lookup to find its ticket;
     * the ticket is then opened with that comment id. A null comment shows the get-ticket-failed
     * alert.
     */
    private void viewSentMail() {
        _centerContainer.removeAll();
        SentPanel sentPanel = new SentPanel() {
            protected void viewSentTicket(final Sent sent) {
                ticketWithDetailPanel.viewTicket(sent.getLinkId());
            }

            protected void viewSentComment(final Sent sent) {
                ServiceProvider.getInstance().getTicketService().getTicketComment(sent.getLinkId(), new AsyncCallback<TicketComment>() {
                    public void onFailure(Throwable throwable) {
                        AppGlobal.handleRequestException(throwable);
                    }

                    public void onSuccess(TicketComment ticketComment) {
                        if (ticketComment != null) {
                            ticketWithDetailPanel.viewTicket(ticketComment.getTicketID(), sent.getLinkId());
                        } else {
                            AppGlobal.alert(AppGlobal.getAppConstants().getTicketFailed());
                        }
                    }
                });
            }
        };
        _centerContainer.add(sentPanel);
    }

    /**
     * Replaces the center with the drafts list; the draft submit callback is left empty, so
     * nothing here reloads after a draft is sent.
     */
    private void viewDrafts() {
        _centerContainer.removeAll();
        DraftPanel draftPanel = new DraftPanel() {
            @Override
            protected void submitCallback() {
            }
        };
        _centerContainer.add(draftPanel);
    }

    /**
     * The toolbar is refreshed first so the buttons match the current label. The config starts at
     * offset 0 and holds zero to two conditions, plus the raw label string under "filter", which
     * is null for custom labels. For example, unclosed with the spam label sends [status IS_NOT 3,
     * mark IS 100] and filter "spam".
     */
    public void reloadTickets() {
        refreshToolBar();
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, PAGE_LIMIT);
        Map<String, Object> props = new HashMap<String, Object>();
        List<Condition> conditions = new ArrayList<Condition>();
        Condition filterCondition = getFilterCondition();
        if (filterCondition != null) {
            conditions.add(filterCondition);
        }
        Condition labelCondition = getLabelCondition();
        if (labelCondition != null) {
            conditions.add(labelCondition);
        }
        if (_ticketLabelPanel != null) {
            String label = _ticketLabelPanel.getLabel();
            props.put("filter", label);
        }

        TicketSearchCondition c = new TicketSearchCondition();
        c.setConditions(conditions);
        props.put("condition", c);
        config.setProperties(props);

        config.setSortDir(_loader.getSortDir());
        config.setSortField(_loader.getSortField());
        _loader.load(config);
    }

    private void setItemVisibleBefore(Component item, boolean visible) {
        // Hides or shows the given component together with the toolbar item just before it.
        // createToolBar adds a SeparatorToolItem right before each button, so that separator is
        // toggled with it. The component must already be in the toolbar at index 1
        // or later.
        item.setVisible(visible);
        toolbar.getItem(toolbar.indexOf(item) - 1).setVisible(visible);
    }

    /**
     * When storage is unavailable every MenuItem, including the group item, is disabled and the
     * group rules are skipped. Otherwise spam-group items are enabled only in the spam view and
     * ticket-group items only outside it, the non-ticket item switches its text, and the
     * draft-group Empty item is enabled only for the spam or trash label.
     */
    protected void refreshMoreMenu(Menu menu) {
        List<Component> items = menu.getItems();
        for (Component item : items) {
            if (item instanceof MenuItem) {
                String filter = (String) _filterButton.getData("filter");
                String label = _ticketLabelPanel.getLabel();

                boolean storageAvailable = AppGlobal.storageAvailable();
                if (!storageAvailable) {
                    item.setEnabled(false);
                    continue;
                }

                boolean spam = "spam".equals(filter) || "spam".equals(label);

                if ("spam".equals(item.getData("group"))) {
                    item.setEnabled(spam);
                } else if ("ticket".equals(item.getData("group"))) {
                    item.setEnabled(!spam);
                } else if ("non-ticket".equals(item.getData("group"))) {
                    ((MenuItem) item).setText(!"non_ticket".equals(_ticketLabelPanel.getLabel()) ? AppGlobal.getAppConstants().notTicket() : AppGlobal
                            .getAppConstants().isTicket());
                } else if ("draft".equals(item.getData("group"))) {
                    item.setEnabled("spam".equals(_ticketLabelPanel.getLabel()) || "trash".equals(_ticketLabelPanel.getLabel()));
                }
            }
        }
    }

    /**
     * Storage availability shows or hides the create, label and bulk-edit buttons together with
     * their separators. When the label panel exists, the report and not-spam buttons swap by spam
     * view and the stored non-ticket and empty buttons are updated. The last line needs
     * storageExceedMsg, so this must run after createToolBar.
     */
    protected void refreshToolBar() {
        if (createTicketButton != null) {
            setItemVisibleBefore(createTicketButton, AppGlobal.storageAvailable());
        }
        if (applyLabelButton != null) {
            setItemVisibleBefore(applyLabelButton, AppGlobal.storageAvailable());
        }
        if (bulkEditButton != null) {
            setItemVisibleBefore(bulkEditButton, AppGlobal.storageAvailable());
        }
        if (_ticketLabelPanel != null) {
            String filter = (String) _filterButton.getData("filter");
            String label = _ticketLabelPanel.getLabel();

            boolean notReportShow = "spam".equals(filter) || "spam".equals(label);

            if (_btnReportSpam != null) {
                setItemVisibleBefore(_btnReportSpam, !notReportShow && AppGlobal.storageAvailable());
            }
            if (_btnUnreportSpam != null) {
                setItemVisibleBefore(_btnUnreportSpam, notReportShow && AppGlobal.storageAvailable());
            }

            if (_nonTicketButton != null) {
                _nonTicketButton.setText(!"non_ticket".equals(_ticketLabelPanel.getLabel()) ? AppGlobal.getAppConstants().notTicket() : AppGlobal
                        .getAppConstants().isTicket());
                _nonTicketButton.setVisible(AppGlobal.storageAvailable());
            }
            if (_emptyButton != null) {
                _emptyButton.setVisible("spam".equals(_ticketLabelPanel.getLabel()) || "trash".equals(_ticketLabelPanel.getLabel()));
            }
        }

        storageExceedMsg.setVisible(!AppGlobal.storageAvailable());
    }

    /**
     * Without the desktop module the plain ticket form is opened; with it, the form gets an extra
     * assets tab.
     */
    protected void createNewTicketDialog(String ticketTypeName, long type) {
        if (!AppGlobal.isWorkingWithDesktop()) {
            createNewTicketDialog1(type);
        } else {
            createNewTicketDialog2(ticketTypeName, type);
        }
    }

    /**
     * The title follows the type id, 0 for request and 1 for problem, with a generic create text
     * otherwise. The template tool is inserted at index 0 after the OK row is added, so it ends up
     * at the top of the form. A successful submit closes the tab and reloads the grid.
     */
    protected void createNewTicketDialog1(long type) {
        String title = AppGlobal.getAppConstants().txtCreateNew() + "...";
        if (type == 0L) {
            title = AppGlobal.getAppConstants().createRequest();
        } else if (type == 1L) {
            title = AppGlobal.getAppConstants().createProblem();
        }
        final TabItem tabNewTicket = new TabItem(title);
        final TicketPanel p = new TicketPanel(type) {

            protected void submitCallback(Ticket ticket) {
                HelpDesk.getMainPanel().getMainTabs().remove(tabNewTicket);
                TabTicket.this.reloadTicketGrid();
            }

            protected void onClosingWaitingDialog() {
            }

        };
        p.setDescEditorHeight(350);
        p.addSaveAsDraftButton();

        Button createButton = new Button(AppGlobal.getAppConstants().ok(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                p.doSubmit();
            }
        });
        createButton.setStyleName("ticket-tab-btn");

        HorizontalPanel hp = new HorizontalPanel();
        hp.setTableWidth("100%");
        hp.add(createButton, new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE));

        p.add(hp);
        p.insert(p.createApplyTemplateTool(), 0);

        tabNewTicket.setIconStyle("");
        tabNewTicket.setLayout(new FitLayout());
        tabNewTicket.setClosable(true);
        tabNewTicket.add(p);
        HelpDesk.getMainPanel().getMainTabs().add(tabNewTicket);
        HelpDesk.getMainPanel().getMainTabs().setSelection(tabNewTicket);
    }

    /**
     * The form goes into a General tab and the device picker into an Assets tab, with the create
     * button in a south strip labelled with the title. After a successful submit the grid reloads.
     * With no devices the tab closes at once; otherwise the devices are attached to the new ticket
     * id, and the tab closes only on a "succeed" reply.
     */
    protected void createNewTicketDialog2(String ticketTypeName, long type) {
        String title = AppGlobal.getAppConstants().txtCreateNew() + "...";
        if (type == 0L) {
            title = AppGlobal.getAppConstants().createRequest();
        } else if (type == 1L) {
            title = AppGlobal.getAppConstants().createProblem();
        }

        final TabItem tabNewTicket = new TabItem(title);

        final TicketAssetPanel ticketAssetPanel = new TicketAssetPanel();

        final TicketPanel panel = new TicketPanel(type) {
            public void submitCallback(Ticket ticket) {
                TabTicket.this.reloadTicketGrid();
                List<Device> devices = ticketAssetPanel.getDevices();
                if (devices == null || devices.size() == 0) {
                    HelpDesk.getMainPanel().getMainTabs().remove(tabNewTicket);
                } else {
                    com.allarel.web.client.ServiceProvider.getInstance().getInventoryService()
                            .addTicketAssets(ticket.getID(), devices, new LogoutCallback<String>() {
                                public void doSuccess(String s) {
                                    if ("succeed".equals(s)) {
                                        HelpDesk.getMainPanel().getMainTabs().remove(tabNewTicket);
                                    }
                                }
                            });
                }
            }

            protected void onClosingWaitingDialog() {
            }
        };
        panel.setDescEditorHeight(350);
        panel.addSaveAsDraftButton();

        TabPanel tabPanel = new TabPanel();

        TabItem tabGeneral = new TabItem(AppGlobal.getAppConstants().general());
        tabGeneral.setLayout(new FitLayout());
        tabGeneral.add(panel);
        tabPanel.add(tabGeneral);

        TabItem tabAssets = new TabItem(AppGlobal.getAppConstants().assets());
        tabAssets.setLayout(new FitLayout());
        tabAssets.add(ticketAssetPanel);
        tabPanel.add(tabAssets);

        tabNewTicket.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));
        tabNewTicket.setLayout(new BorderLayout());
        tabNewTicket.setClosable(true);

        tabNewTicket.add(tabPanel, new BorderLayoutData(Style.LayoutRegion.CENTER));

        Button createButton = new Button(title, new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent buttonEvent) {
                panel.doSubmit();
            }
        });
        createButton.setStyleName("ticket-tab-btn");

        HorizontalPanel hp = new HorizontalPanel();
        hp.setTableWidth("100%");
        hp.add(createButton, new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE));

        BorderLayoutData data = new BorderLayoutData(Style.LayoutRegion.SOUTH, 30f);
        data.setMargins(new Margins(2));

        tabNewTicket.add(hp, data);
        panel.insert(panel.createApplyTemplateTool(), 0);
        HelpDesk.getMainPanel().getMainTabs().add(tabNewTicket);
        HelpDesk.getMainPanel().getMainTabs().setSelection(tabNewTicket);
    }

    /**
     * Blank or whitespace-only text does nothing. Any other text opens a new advanced-search tab
     * that searches for it as soon as it is built.
     */
    private void searchTickets() {
        String keyword = searchField.getValue();
        if (keyword == null || keyword.trim().length() == 0) {
            return;
        }
        advancedSearch(keyword);
    }

    /**
     * Category, custom-attribute and canned-reply dialogs hide their OK button. The first two hide
     * themselves in doOk, while the canned-reply dialog's doOk does nothing.
     */
    protected void manageCategory() {
        ConfirmDialog d = new ConfirmDialog(new CategoryPanel(), true) {
            @Override
            public void doOk() {
                setVisible(false);
            }
        };
        d.setHeading(AppGlobal.getAppConstants().labelCategory());
        d.setSize(580, 530);
        d.setAutoSize(false);
        d.setLayout(new FitLayout());
        d.hideOkButton();
        d.show();
    }

    protected void manageCustomAttribute() {
        CustomAttributePanel p = new CustomAttributePanel();
        ConfirmDialog d = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
                setVisible(false);
            }
        };
        d.setHeading(AppGlobal.getAppConstants().txtCustomAttribute());
        d.setLayout(new FitLayout());
        d.setAutoSize(false);
        d.setSize(610, 430);
        d.hideOkButton();
        d.show();
    }

    protected void manageCannedReply() {
        CannedReplyPanel p = new CannedReplyPanel();
        ConfirmDialog d = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
            }
        };
        d.setHeading(AppGlobal.getAppConstants().cannedReply());
        d.setAutoSize(false);
        d.setLayout(new FitLayout());
        d.setSize(510, 400);
        d.hideOkButton();
        d.show();
    }

    /**
     * Does nothing before build. With false the loader repeats its last config, so the current
     * page and conditions stay; with true the query is rebuilt from the filter and label at offset
     * 0.
     */
    public void loadTickets(boolean filter) {
        if (!complete) {
            return;
        }
        if (!filter) {
            _loader.load();
        } else {
            reloadTickets();
        }
    }

    /**
     * Always reloads the label list; with true it also clears the label menu cache so the next
     * hover fetches labels again.
     */
    public void reloadTicketLabels(boolean reloadMenu) {
        if (reloadMenu) {
            setData("labels", "false");
        }
        _ticketLabelPanel.reloadLabels();
    }

    /**
     * Sets a filter heading and icon on the west container. If the region is hidden it is shown
     * and switched to the filter card; if it is visible the card is switched only when another
     * card is active.
     */
    private void showFilterPanel() {
        CardLayout l = (CardLayout) westContainer.getLayout();
        BorderLayout layout = (BorderLayout) getLayout();

        westContainer.setHeadingHtml(AppGlobal.getAppConstants().filter());
        westContainer.setHeaderVisible(true);
        westContainer.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.filter()));

        if (!westContainer.isVisible()) {
            layout.show(Style.LayoutRegion.WEST);
            l.setActiveItem(ticketFilterPanel);
        } else {
            if (!(l.getActiveItem() instanceof TicketFilterPanel)) {
                l.setActiveItem(ticketFilterPanel);
            }
        }
    }

    /**
     * A null list means nothing is selected, and this returns without an alert. On "succeed" the
     * grid reloads through the detail panel; any other reply shows the unreport-failed alert.
     */
    protected void unreportSpams() {
        final ArrayList<Ticket> tickets = getSelectedTickets();
        if (tickets == null) {
            return;
        }
        ServiceProvider.getInstance().getTicketService().unreportSpams(tickets, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                if ("succeed".equals(s)) {
                    TabTicket.this.reloadTicketGrid();
                } else {
                    AppGlobal.alert(AppGlobal.getAppConstants().unreportSpamFailed());
                }
            }
        });
    }

    /**
     * True as soon as one ticket has type id 0, the request type in createTicketTypeMenu.
     */
    private boolean hasRequest(List<Ticket> tickets) {
        for (Ticket t : tickets) {
            if (t.getType().getID() == 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Proceeds only when the selection holds at least one type-0 ticket; a selection of other
     * types returns silently. When it proceeds, the whole selection is sent.
     */
    protected void reportSpams() {
        final ArrayList<Ticket> tickets = getSelectedTickets();
        if (tickets == null) {
            return;
        }
        if (!hasRequest(tickets)) {
            return;
        }
        ServiceProvider.getInstance().getTicketService().reportSpams(tickets, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                if ("succeed".equals(s)) {
                    TabTicket.this.reloadTicketGrid();
                } else {
                    AppGlobal.alert(AppGlobal.getAppConstants().reportSpamFailed());
                }
            }
        });
    }

    /**
     * Takes one of three paths by label. Spam shows a dialog with a delete-spammers checkbox,
     * visible only when the first selected ticket is marked spam. Trash shows a yes/no box. Both
     * then call applyDeleteTickets, which asks again with a browser confirm. Any other label moves
     * the tickets to trash by mark and reloads whether the request succeeds or fails.
     */
    protected void deleteTickets() {
        final ArrayList<Ticket> tickets = getSelectedTickets();
        if (tickets == null || tickets.size() == 0) {
            return;
        }
        String label = _ticketLabelPanel.getLabel();
        if ("spam".equals(label)) {
            LayoutContainer c = new LayoutContainer();
            c.add(new Text(AppGlobal.getAppConstants().confirmDelete()));
            c.add(new Text("&nbsp;"));
            final SimpleCheckBox chk = new SimpleCheckBox("");
            chk.setBoxLabel(AppGlobal.getAppConstants().deleteSpamersAsWell());
            c.add(chk);
            chk.setVisible(false);
            if (tickets.get(0).getMarkAs() == Ticket.MARK_AS_SPAM) {
                chk.setVisible(true);
            }
            c.setStyleName("confirm-panel");
            ConfirmDialog d = new ConfirmDialog(c, true) {
                public void doOk() {
                    TabTicket.this.applyDeleteTickets(tickets, chk.getValue());
                    setVisible(false);
                }
            };
            d.setHeading(AppGlobal.getAppConstants().deleteTicket());
            d.show();
        } else if ("trash".equals(label)) {
            MessageBox.confirm(AppGlobal.getAppConstants().deleteTicket(), AppGlobal.getAppConstants().confirmDelete(), new Listener<MessageBoxEvent>() {
                public void handleEvent(MessageBoxEvent be) {
                    if (be.getButtonClicked().getItemId() == "yes") {
                        TabTicket.this.applyDeleteTickets(tickets, false);
                    }
                }
            });
        } else {
            if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
                return;
            }

            for (Ticket t : tickets) {
                t.setMarkAs(Ticket.MARK_AS_TRASH);
            }
            ServiceProvider.getInstance().getTicketService().updateMark(tickets, new AsyncCallback<String>() {
                public void onFailure(Throwable throwable) {
                    AppGlobal.handleRequestException(throwable);
                    TabTicket.this.reloadTicketGrid();
                }

                public void onSuccess(String s) {
                    TabTicket.this.reloadTicketGrid();
                }
            });
        }
    }

    /**
     * Deletes through the service after a browser confirm. On "succeed" it reloads the grid,
     * clears the detail panel and re-reads the customer so storage-dependent toolbar state is
     * recomputed; any other reply shows the delete-failed alert.
     */
    protected void applyDeleteTickets(ArrayList<Ticket> tickets, boolean deleteSpamersAsWell) {
        if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
            return;
        }
        ServiceProvider.getInstance().getTicketService().deleteTickets(tickets, deleteSpamersAsWell, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);

            }

            public void onSuccess(String s) {
                if ("succeed".equals(s)) {
                    TabTicket.this.reloadTicketGrid();
                    ticketWithDetailPanel.refreshDetailContent(null);
                    TabTicket.this.updateStorageAndRefreshToolBar();
                } else {
                    AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
                }
            }
        });
    }

    /**
     * Fetches the customer for the "c" page parameter and stores it globally, so
     * AppGlobal.storageAvailable() reflects the new state when refreshToolBar runs. A failure
     * shows an error alert with the exception text.
     */
    private void updateStorageAndRefreshToolBar() {
        String cUrl = AppGlobal.getParameter("c");
        ServiceProvider.getInstance().getLoginService().getCustomerByURL(cUrl, new AsyncCallback<Customer>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.alert("Error:" + throwable);
            }

            public void onSuccess(Customer customer) {
                AppGlobal.setCustomer(customer);
                TabTicket.this.refreshToolBar();
            }
        });
    }

    /**
     * Returns null, not an empty list, when no row is checked, and callers test for null.
     * Otherwise it returns the tickets of the checked rows in selection order.
     */
    protected ArrayList<Ticket> getSelectedTickets() {
        List<BeanModel> bms = _ticketGrid.getSelectionModel().getSelectedItems();
        if (bms != null && bms.size() > 0) {
            ArrayList<Ticket> tickets = new ArrayList<Ticket>();
            for (BeanModel bm : bms) {
                ModelTicket md = (ModelTicket) bm.getBean();
                tickets.add(md.getTicket());
            }
            return tickets;
        }
        return null;
    }

    /**
     * Reloads through the detail panel, whose override loads only while this tab is visible and
     * otherwise calls refreshRequired.
     */
    private void reloadTicketGrid() {
        ticketWithDetailPanel.reloadTickets();
        reloadLabelNum();
    }

    private void reloadLabelNum() {
    }
}
