/*
 * Builds the end-user ticket history tab: a collapsible search panel on the west, a toolbar with
 * status and date filters, and a paged, remotely sorted ticket grid inside a detail panel. Every
 * load goes through one BasePagingLoader fed by HistoryDataProxy. Filter choices and searches
 * replace the loader's config with one that may carry a TicketSearchCondition under the
 * "condition" property, and plain load calls repeat the last config. Helper classes in this
 * package reach private state through the static accessors at the end.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.DateWrapper;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.button.SplitButton;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.menu.SeparatorMenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.fentenia.data.Condition;
import com.fentenia.data.Condition.Comparator;
import com.fentenia.data.Condition.NumberCondition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.TicketGridBase;
import com.fentenia.web.client.comm.TicketPanel;
import com.fentenia.web.client.comm.TicketSearchPanel;
import com.fentenia.web.client.comm.TicketWithDetailPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ticket history panel for end-user
 *
 */
public class TabHistory extends TicketGridBase {
    /**
     * The single loader behind the grid's store. Because it reuses its load config, the most
     * recent filter or search stays in effect for later plain load() calls.
     */
    private BasePagingLoader      _loader;
    private TicketWithDetailPanel ticketWithDetailPanel;
    /**
     * Holds the most recently opened new-ticket dialog. It is null until showNewTicketDialog first
     * runs and is replaced each time the dialog is opened again.
     */
    private ConfirmDialog         confirmDialogNewTicket;

    public TabHistory() {
        super();
        setStyleName("history-panel");
        setHeaderVisible(false);
        setLayout(new BorderLayout());

        // The search panel sits in a 193-pixel west region that the user can collapse, and the
        // detail panel holding the grid fills the center.
        BorderLayoutData bld = new BorderLayoutData(LayoutRegion.WEST, 193);
        BorderLayoutData cld = new BorderLayoutData(LayoutRegion.CENTER);
        bld.setMargins(new Margins(1));
        bld.setCollapsible(true);
        cld.setMargins(new Margins(1));

        //left panel
        TicketSearchPanel panel = new HistorySearchPanel(this);
        panel.setHeadingHtml(AppGlobal.getAppConstants().txtSearchMyTickets());
        panel.setIconStyle("icon-btn-search");
        panel.setFrame(true);
        panel.setBodyBorder(true);
        add(panel, bld);

        //toolbar
        setTopComponent(buildToolBar());

        //grid
        List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
        // The RowNumberer is added here as the first column and again below as a grid plugin.
        RowNumberer numberer = new RowNumberer();
        columns.add(numberer);

        // The inherited column configs follow the numberer in their original order.
        List<ColumnConfig> listStoreColumns = createColumnConfigs();
        int count = listStoreColumns.size();

        for (int i = 0; i < count; i++) {
            columns.add(listStoreColumns.get(i));
        }

        HistoryDataProxy proxy = new HistoryDataProxy(this);
        // Paging and sorting happen on the server. Each load asks the proxy for PAGE_LIMIT rows,
        // sorted by COLUMN_NAMES[7] in descending order until the user sorts on another column.
        _loader = new BasePagingLoader(proxy, new BeanModelReader());
        _loader.setLimit(PAGE_LIMIT);
        _loader.setRemoteSort(true);
        _loader.setSortField(COLUMN_NAMES[7]);
        _loader.setSortDir(SortDir.DESC);
        // Without config reuse, loadTickets and loadHistory would drop the filter or search that
        // reloadTickets or loadTicketsWithCondition installed.
        _loader.setReuseLoadConfig(true);

        ColumnModel columnModel = new ColumnModel(columns);
        ListStore store = new ListStore(_loader);
        Grid grid = new Grid(store, columnModel);
        grid.setLoadMask(true);
        grid.addPlugin(numberer);
        // The first named column takes the leftover width but never shrinks below 150 pixels.
        grid.setAutoExpandColumn(COLUMN_NAMES[0]);
        grid.setAutoExpandMin(150);
        grid.setStripeRows(true);
        // The grid is not added to this panel directly; it lives inside the detail panel, and that
        // panel is what goes into the center region.
        ticketWithDetailPanel = new HistoryDetailPanel(this, grid);
        grid.addListener(Events.RowDoubleClick, new HistoryRowDoubleClickListener(this));
        add(ticketWithDetailPanel, cld);

        //view the ticket whose id was stored in the cookie
        String gotoTicketId = AppCookie.getCookie("_Tid");
        if (gotoTicketId != null) {
            try {
                long id = Long.parseLong(gotoTicketId);
                ticketWithDetailPanel.viewTicket(id);
                AppCookie.removeCookie("_Tid");
            } catch (NumberFormatException e) {
                AppGlobal.getAppConstants().getTicketFailed();
            }
        }
    }

    protected void refreshRequired() {
    }

    /**
     * Repeats the last load config, so the current filter, search, sort and page are kept.
     */
    public void loadTickets() {
        _loader.load();
    }

    private ToolBar buildToolBar() {
        ToolBar toolBar = new ToolBar();

        // Clicking the split button itself and choosing each menu item both go to listeners built
        // from this tab, and the menu item listeners also receive the button.
        SplitButton btnStatus = new SplitButton(AppGlobal.getAppConstants()
                                                         .noFilter(),
                new HistoryFilterSelectListener(this));
        btnStatus.setIconStyle("icon-btn-all");
        Menu menu = new Menu();

        MenuItem all = new MenuItem(AppGlobal.getAppConstants().noFilter(),
                new HistoryAllFilterListener(this, btnStatus));
        all.setIconStyle("icon-item-all");
        menu.add(all);
        menu.add(new SeparatorMenuItem());

        MenuItem solved = new MenuItem(AppGlobal.getAppConstants().txtSolved(),
                new HistorySolvedFilterListener(this, btnStatus));
        solved.setIconStyle("icon-item-solved");
        menu.add(solved);

        MenuItem closed = new MenuItem(AppGlobal.getAppConstants().txtClosed(),
                new HistoryClosedFilterListener(this, btnStatus));
        closed.setIconStyle("icon-item-closed");
        menu.add(closed);

        MenuItem open = new MenuItem(AppGlobal.getAppConstants().statusOpen(),
                new HistoryOpenFilterListener(this, btnStatus));
        open.setIconStyle("icon-item-open");
        menu.add(open);

        MenuItem onhold = new MenuItem(AppGlobal.getAppConstants().txtOnHold(),
                new HistoryOnHoldFilterListener(this, btnStatus));
        onhold.setIconStyle("icon-item-on-hold");
        menu.add(onhold);

        MenuItem lastWeek = new MenuItem(AppGlobal.getAppConstants()
                                                  .txtLastWeek(),
                new HistoryLastWeekFilterListener(this, btnStatus));
        lastWeek.setIconStyle("icon-item-last-week");
        // A separator sets the date-range filters apart from the status filters.
        menu.add(new SeparatorMenuItem());
        menu.add(lastWeek);

        MenuItem lastMonth = new MenuItem(AppGlobal.getAppConstants()
                                                   .txtLastMonth(),
                new HistoryLastMonthFilterListener(this, btnStatus));
        lastMonth.setIconStyle("icon-item-last-month");
        menu.add(lastMonth);

        btnStatus.setMenu(menu);

        Button btnNewTicket = new Button(AppGlobal.getAppConstants()
                                                  .addTicket(),
                new HistoryAddTicketListener(this));
        btnNewTicket.setIconStyle("icon-btn-add");

        toolBar.add(btnStatus);
        toolBar.add(new SeparatorToolItem());
        toolBar.add(btnNewTicket);

        return toolBar;
    }

    /**
     * Builds a fresh config at offset 0 with PAGE_LIMIT rows, so a new filter always starts at
     * page one. An unknown or null filter yields an empty condition list that is still wrapped in
     * a TicketSearchCondition and sent.
     */
    public void reloadTickets(String filter) {
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, PAGE_LIMIT);
        List<Condition> conditions = new ArrayList<Condition>();

        Condition cond = getFilterCondition(filter);

        if (cond != null) {
            conditions.add(cond);
        }

        Map<String, Object> props = new HashMap<String, Object>();

        TicketSearchCondition condition = new TicketSearchCondition();
        condition.setConditions(conditions);

        props.put("condition", condition);

        config.setProperties(props);

        _loader.useLoadConfig(config);
        _loader.load();
    }

    /**
     * Maps a filter name to one condition. Status names compare Ticket.Property.STATUS with a
     * fixed code: for example "closed" gives STATUS IS 3 and "unclosed" gives STATUS IS_NOT 3.
     * Date names compare CREATE_DATE instead. Any other name, including null, returns null,
     * because each test calls equals on the literal.
     */
    private Condition getFilterCondition(String filter) {
        if ("solved".equals(filter)) {
            NumberCondition numberCondition = new NumberCondition();
            numberCondition.setComparator(Comparator.IS);
            numberCondition.setProperty(Ticket.Property.STATUS);
            numberCondition.setValue((short) 2);

            return numberCondition;
        } else if ("closed".equals(filter)) {
            NumberCondition numberCondition = new NumberCondition();
            numberCondition.setComparator(Comparator.IS);
            numberCondition.setProperty(Ticket.Property.STATUS);
            numberCondition.setValue((short) 3);

            return numberCondition;
        } else if ("unclosed".equals(filter)) {
            NumberCondition numberCondition = new NumberCondition();
            numberCondition.setComparator(Comparator.IS_NOT);
            numberCondition.setProperty(Ticket.Property.STATUS);
            numberCondition.setValue((short) 3);

            return numberCondition;
        } else if ("open".equals(filter)) {
            NumberCondition numberCondition = new NumberCondition();
            numberCondition.setComparator(Comparator.IS);
            numberCondition.setProperty(Ticket.Property.STATUS);
            numberCondition.setValue((short) 0);

            return numberCondition;
        } else if ("on_hold".equals(filter)) {
            NumberCondition numberCondition = new NumberCondition();
            numberCondition.setComparator(Comparator.IS);
            numberCondition.setProperty(Ticket.Property.STATUS);
            numberCondition.setValue((short) 1);

            return numberCondition;
        } else if ("solved".equals(filter)) {
            NumberCondition numberCondition = new NumberCondition();
            numberCondition.setComparator(Comparator.IS);
            numberCondition.setProperty(Ticket.Property.STATUS);
            numberCondition.setValue((short) 2);

            return numberCondition;
        } else if ("last_week".equals(filter)) {
            NumberCondition numberCondition = new NumberCondition();
            numberCondition.setProperty(Ticket.Property.CREATE_DATE);
            numberCondition.setComparator(Comparator.GT);
            // The cutoff is computed when the filter is applied: the moment seven days before now,
            // in milliseconds. Only tickets created strictly after it match.
            numberCondition.setValue(new DateWrapper(new Date()).addDays(-7).getTime());

            return numberCondition;
        } else if ("last_month".equals(filter)) {
            NumberCondition numberCondition = new NumberCondition();
            numberCondition.setProperty(Ticket.Property.CREATE_DATE);
            numberCondition.setComparator(Comparator.GT);
            // Works like last_week but with a fixed 30-day span rather than a calendar month.
            numberCondition.setValue(new DateWrapper(new Date()).addDays(-30).getTime());

            return numberCondition;
        }

        return null;
    }

    /**
     * Runs a search from the side panel and resets to the first page. A null condition leaves the
     * config with no properties at all, unlike reloadTickets, which always sends a condition.
     */
    private void loadTicketsWithCondition(TicketSearchCondition condition) {
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, PAGE_LIMIT);

        if (condition != null) {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("condition", condition);
            config.setProperties(props);
        }

        _loader.useLoadConfig(config);
        _loader.load();
    }

    /**
     * Does the same as loadTickets: it reloads with whatever config was used last.
     */
    public void loadHistory() {
        _loader.load();
    }

    /**
     * Builds a new panel and a new dialog on every call instead of reusing the previous ones.
     */
    private void showNewTicketDialog() {
        TicketPanel newTicketPanel = new HistoryNewTicketPanel(this);
        newTicketPanel.setDescEditorHeight(200);
        confirmDialogNewTicket = new HistoryNewTicketDialog(this, newTicketPanel,
                true, newTicketPanel);

        // The apply-template tool is created by the new ticket panel and placed in the dialog
        // header.
        confirmDialogNewTicket.getHeader().addTool(newTicketPanel.createApplyTemplateTool());
        confirmDialogNewTicket.setHeadingHtml(AppGlobal.getAppConstants()
                                                   .addTicket());
        confirmDialogNewTicket.setLayout(new FitLayout());
        // With auto-size turned off, the fixed 800 by 510 size holds.
        confirmDialogNewTicket.setAutoSize(false);
        confirmDialogNewTicket.setWidth(800);
        confirmDialogNewTicket.setHeight(510);
        confirmDialogNewTicket.show();
    }

    // package private access method
    static void searchTickets(TabHistory tabHistory,
        TicketSearchCondition condition) {
        // Gives package helpers access to the private search loader, which starts a fresh
        // first-page load.
        tabHistory.loadTicketsWithCondition(condition);
    }

    static TicketWithDetailPanel getTicketWithDetailPanel(
        TabHistory tabHistory) {
        // Returns the panel created in the constructor, which is set before construction finishes.
        return tabHistory.ticketWithDetailPanel;
    }

    static void openNewTicketDialog(TabHistory tabHistory) {
        tabHistory.showNewTicketDialog();
    }

    static ConfirmDialog getConfirmDialogNewTicket(TabHistory tabHistory) {
        return tabHistory.confirmDialogNewTicket;
    }
}
