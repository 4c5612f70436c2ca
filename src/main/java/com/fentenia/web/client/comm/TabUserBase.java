/*
 * Builds a user-management tab with a collapsible search panel on the west and a paged, remotely
 * sorted grid of users in the center. Both are created only on first render, inside a GWT split
 * point. Subclasses supply the RPC proxy, the load config built from a search condition, and
 * whether rows get edit and delete icon columns. Search submissions go from the search panel
 * through doSubmit into the shared loader. Edits and deletes go through an edit dialog or the user
 * service and then refresh the paging toolbar. A load requested before the grid exists is
 * remembered under the "load" data key and run once it does.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.CheckColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.User;
import com.fentenia.data.UserSearchCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelUser;
import com.fentenia.web.client.tech.TabTicket;

import java.util.ArrayList;
import java.util.List;

public abstract class TabUserBase extends UserGridBase {

    /** Search panel */
    protected UserSearchPanel searchPanel;

    /** Paging data loader */
    protected BasePagingLoader loader;

    /**
     * Bound to the loader with 30 rows per page; refresh() reloads the current page and is what
     * edits and deletes call afterwards.
     */
    protected PagingToolBar pagingToolBar;

    /**
     * Created only in createGridPanel, so deleteUsers relies on the split point having completed.
     */
    private Grid<BeanModel> userGrid;

    /**
     * Set to true only after the search panel, grid and loader exist; load() checks it to decide
     * whether to defer.
     */
    private boolean complete = false;

    /**
     * Replaced each time showUserDialog opens a dialog; the panels' submit callbacks hide
     * whichever dialog this field holds at that moment.
     */
    private ConfirmDialog confirmDialogEditUser;

    /**
     * getToolBar is called from the constructor, so an override runs before the subclass's own
     * field initializers; returning null leaves the panel without a top component.
     */
    public TabUserBase() {
        this.setHeaderVisible(false);
        this.setLayout(new BorderLayout());
        this.setStyleName("client-panel");
        this.setLayoutOnChange(true);

        ToolBar toolBar = getToolBar();
        if (toolBar != null) {
            this.setTopComponent(toolBar);

        }

    }

    @Override
    public void onRender(Element parent, int index) {
        super.onRender(parent, index);
        // The panel contents are built in a split point so their code downloads on first render;
        // if that download fails, only an alert is shown and no panels or loader are created.
        GWT.runAsync(new RunAsyncCallback() {

            @Override
            public void onSuccess() {
                createSearchPanel();
                
                createGridPanel();

                // Components were added after rendering, so an explicit layout is needed to size
                // and show them.
                layout();
                
                // The hook runs before complete is set, so a load() called from it only stores the
                // "load" marker, which the check below then honours.
                onComplete();
                
                complete = true;
                
                // Only a non-null value matters here, so any earlier load() call, however many
                // times, results in one load.
                if (getData("load") != null) {
                    loader.load();
                }
            }

            @Override
            public void onFailure(Throwable reason) {
                Window.alert(AppGlobal.getAppConstants().loadScriptFailed());
            }
        });
    }

    /**
     * Empty hook for subclasses, called once the panels and loader exist.
     */
    protected void onComplete() {
                
    }

    /**
     * Create search panel.
     */
    private void createSearchPanel() {
        // The search panel sits in the west region, 193 pixels wide and collapsible;
        // collapseSearchPanel toggles this region.
        BorderLayoutData northData = new BorderLayoutData(LayoutRegion.WEST, 193);
        northData.setMargins(new Margins(1));
        northData.setCollapsible(true);

        // The anonymous subclass sends plain searches to searchUser and submitted conditions to
        // this tab's doSubmit.
        searchPanel = new UserSearchPanel() {

            @Override
            protected void doSearch() {
                searchUser();
            }

            @Override
            protected void doSubmit(UserSearchCondition condition) {
                TabUserBase.this.doSubmit(condition);
            }
        };

        String heading = AppGlobal.getAppConstants().searchUser();
        searchPanel.setHeadingHtml(heading);
        this.add(searchPanel, northData);
    }

    /**
     * Create grid panel.
     */
    private void createGridPanel() {
        BorderLayoutData centerData = new BorderLayoutData(LayoutRegion.CENTER);
        centerData.setMargins(new Margins(1));

        // BeanModelReader turns each object returned by the subclass's proxy into a BeanModel for
        // the grid's store.
        RpcProxy proxy = getProxy();
        loader = new BasePagingLoader(proxy, new BeanModelReader());
        pagingToolBar = new PagingToolBar(30);
        pagingToolBar.bind(loader);
        UIUtils.setRefreshButtonText(pagingToolBar);

        // Sorting is done by the server, starting ascending on the first entry of columnNames.
        // Reusing the load config keeps the one set in doSubmit for later paging and sorting.
        loader.setRemoteSort(true);
        loader.setSortDir(SortDir.ASC);
        loader.setSortField(columnNames[0]);
        loader.setReuseLoadConfig(true);

        List<ColumnConfig> columnList = new ArrayList<ColumnConfig>();

        // checkbox selection model
        CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
        // Column order is checkbox, row number, the configs from createColumnConfigs, then the
        // optional edit and delete icons.
        columnList.add(sm.getColumn());

        RowNumberer numberer = new RowNumberer();
        columnList.add(numberer);

        List<ColumnConfig> columnConfigs = createColumnConfigs();

        columnList.addAll(columnConfigs);

        RowSelectionColumn col;

        ColumnModel cm;
        String icon;
        RowSelectionColumn editColumn = null;
        // The edit icon opens the edit dialog for the clicked row's user.
        if (isEditable()) {
            icon = "./img/hd/icon_edit.gif";
            col = new RowSelectionColumn(icon) {

                @Override
                protected void onSelect(GridEvent<BeanModel> ge, BeanModel model) {
                    ModelUser mu = (ModelUser) model.getBean();
                    showUserDialog(mu.getUser());
                }
            };

            columnList.add(col);
            editColumn = col;

        }
        RowSelectionColumn deleteColumn = null;
        // The delete icon deletes just the clicked row's user through deleteUser, which shows no
        // confirmation prompt.
        if (isDeletable()) {
            // for delete
            icon = "./img/hd/icon_delete.gif";
            col = new RowSelectionColumn(icon) {

                @Override
                protected void onSelect(GridEvent<BeanModel> ge, BeanModel model) {
                    ModelUser mu = (ModelUser) model.getBean();
                    deleteUser(mu.getUser());
                }
            };
            columnList.add(col);
            deleteColumn = col;

        }

        cm = new ColumnModel(columnList);

        ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
        userGrid = new Grid<BeanModel>(store, cm);

        userGrid.setLoadMask(true);
        // The row numberer, selection model, check column and icon columns must each be added as
        // plugins to receive grid events.
        userGrid.addPlugin(numberer);

        // checkbox selection model
        userGrid.setSelectionModel(sm);
        userGrid.addPlugin(sm);

        userGrid.getView().setShowDirtyCells(false);

        // the seventh column config is a check column
        CheckColumnConfig active = (CheckColumnConfig) columnConfigs.get(6);
        // Adding the check column as a plugin lets it handle clicks on its cells; the cast above
        // throws if createColumnConfigs returns another type at index 6, or fewer than seven
        // entries.
        userGrid.addPlugin(active);
        
        if (editColumn != null) {
            userGrid.addPlugin(editColumn);
        }
        
        if (deleteColumn != null) {
            userGrid.addPlugin(deleteColumn);
        }
        
        
        // FitLayout makes the grid fill the center region, with the paging toolbar docked below
        // it.
        final ContentPanel cp = new ContentPanel(new FitLayout());
        cp.setHeaderVisible(false);
        cp.add(userGrid);
        cp.setBottomComponent(pagingToolBar);

        this.add(cp, centerData);

    }

    protected abstract  boolean isEditable();

    protected abstract  boolean isDeletable();

    /**
     * Called once, when the grid is built, to create the loader's proxy.
     */
    protected abstract  RpcProxy getProxy();

    /**
     * Delete users.
     */
    protected void deleteUsers() {
        // Uses the checkbox selection; with nothing selected it returns without prompting.
        List<BeanModel> selectedUsers = userGrid.getSelectionModel().getSelectedItems();
        if (selectedUsers.size() == 0) {
            return;
        }

        // Nothing is sent unless the user confirms.
        boolean ok = AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete());
        if (ok) {
            final ArrayList<User> usersToDel = new ArrayList<User>();
            for (BeanModel user : selectedUsers) {
                ModelUser u = user.getBean();
                usersToDel.add(u.getUser());
            }

            // The service reports success by returning "succeed"; any other string is shown as a
            // delete failure.
            ServiceProvider.getInstance().getUserService().deleteUsers(usersToDel, new AsyncCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    if ("succeed".equals(result)) {

                        // Deleting any user with role 1 or 2 requires reloading the agents menu in
                        // the ticket tab; the loop stops at the first such user.
                        boolean needRefreshMenu = false;
                        for (User user : usersToDel) {
                            if (user.getRole() == 1 || user.getRole() == 2) {
                                needRefreshMenu = true;
                                break;
                            }
                        }
                        
                        if (needRefreshMenu) {
                            // Expects the main tabs to hold a TabTicket registered
                            // under "ticket".
                            TabTicket tab = (TabTicket) ((MainTabsBase) HelpDesk.getMainPanel().getMainTabs()).getTabPanel("ticket");
                            tab.reloadAgentsMenu();
                        }
                        
                        pagingToolBar.refresh();
                        
                    } else {
                        AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
                    }
                }

                @Override
                public void onFailure(Throwable caught) {

                    // The service reports self-deletion with this exact message; every other
                    // failure goes to the generic handler.
                    if ("user_delete_yourself".equals(caught.getMessage())) {
                        AppGlobal.alert(AppGlobal.getAppConstants().msgDeleteYourself());
                    } else {
                        AppGlobal.handleRequestException(caught);
                    }
                }
            });
        }
    }

    /**
     * Delete a user.
     * 
     * @param user
     *            the user to delete
     */
    protected void deleteUser(final User user) {
        // A null user is ignored and no request is sent.
        if (user == null) {
            return;
        }

        ServiceProvider.getInstance().getUserService().deleteUser(user, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {

                // The menu reload runs for any role other than 3, and before the result is
                // checked, so it also runs when the result is not "succeed".
                if (user.getRole() != 3) {
                    TabTicket tab = (TabTicket) ((MainTabsBase) HelpDesk.getMainPanel().getMainTabs()).getTabPanel("ticket");
                    tab.reloadAgentsMenu();
                }
                if ("succeed".equals(result)) {
                    pagingToolBar.refresh();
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

    /**
     * isEndUser is checked first, then role 0 or 1 gets the admin panel and role 2 the user panel;
     * for any other role no dialog opens.
     */
    private void showUserDialog(User user) {
        UserPanelBase userPanel = null;

        if (user.isEndUser()) {
            userPanel = new EndUserPanel(user) {

                @Override
                public void submitCallback(User user) {
                    // A successful submit refreshes the grid page and hides the dialog held in the
                    // field.
                    pagingToolBar.refresh();
                    confirmDialogEditUser.setVisible(false);
                }
            };

        } else if (user.getRole() == 1 || user.getRole() == 0) {
            userPanel = new AdminUserPanel(user) {

                @Override
                public void submitCallback(User user) {
                    pagingToolBar.refresh();
                    confirmDialogEditUser.setVisible(false);
                }
            };

        } else if (user.getRole() == 2) {
            userPanel = new UserPanel(user) {

                @Override
                public void submitCallback(User user) {
                    pagingToolBar.refresh();
                    confirmDialogEditUser.setVisible(false);
                }
            };

        }

        if (userPanel != null) {

            // A final copy is needed so the dialog's anonymous subclass can reach the panel.
            final UserPanelBase editPanel = userPanel;
            LayoutContainer lc = new LayoutContainer();
            lc.add(editPanel);

            lc.setLayoutOnChange(true);
            confirmDialogEditUser = new ConfirmDialog(lc, true) {

                @Override
                protected void onSubmited() {
                    // The dialog's submit button delegates to the panel, whose submitCallback then
                    // closes the dialog.
                    editPanel.doSubmit();
                }

            };

            String heading = user == null ? AppGlobal.getAppConstants().addUser() : AppGlobal
                    .getAppConstants().editProfile();

            confirmDialogEditUser.setHeading(heading);
            // Role 2 panels get a fixed 700 by 560 dialog with scrolling; the others get a fixed
            // width of 700.
            if (user.getRole() == 2) {
                lc.setScrollMode(Scroll.ALWAYS);
                confirmDialogEditUser.setAutoSize(false);
                confirmDialogEditUser.setLayout(new FitLayout());
                confirmDialogEditUser.setSize(700, 560);
            } else {
                confirmDialogEditUser.setAutoWidth(false);
                confirmDialogEditUser.setWidth(700);

            }

            confirmDialogEditUser.show();

        }

    }

    /**
     * Passing false makes collapseSearchPanel toggle the panel: collapse it if expanded, expand it
     * otherwise.
     */
    protected void searchUser() {
        collapseSearchPanel(false);
    }

    /**
     * The default is an empty toolbar; subclasses can add buttons such as the one from
     * getItemSearch.
     */
    protected ToolBar getToolBar() {
        return new ToolBar();
    }

    protected Button getItemSearch() {
        Button itemSearch = new Button(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>() {

            @Override
            public void componentSelected(ButtonEvent ce) {
                TabUserBase.this.searchUser();
            }
        });
        itemSearch.setIconStyle("icon-btn-search");
        return itemSearch;
    }

    protected String getDialogHeading() {
        return AppGlobal.getAppConstants().txtAddUser();
    }

    protected void doSubmit(final UserSearchCondition condition) {

        // Because the loader reuses its load config, the condition built here also applies to
        // later paging and sorting until the next submit.
        BasePagingLoadConfig lc = getPagingLoadConfig(condition);
        loader.useLoadConfig(lc);
        loader.load();
    }

    protected abstract BasePagingLoadConfig getPagingLoadConfig(
            final UserSearchCondition condition);

    /**
     * true always collapses the west region, while false toggles it based on the search panel's
     * current state.
     */
    public void collapseSearchPanel(boolean collapse) {
        BorderLayout layout = (BorderLayout) this.getLayout();

        if (collapse) {
            layout.collapse(LayoutRegion.WEST);
        } else {

            if (searchPanel.isExpanded()) {
                layout.collapse(LayoutRegion.WEST);
            } else {
                layout.expand(LayoutRegion.WEST);
            }

        }

    }

    /**
     * Before the split point completes, the request is only recorded as the "load" marker that
     * onRender checks; after that it loads at once.
     */
    public void load() {
        if (!complete) {
            this.setData("load", "true");
            
        } else {
            loader.load();
        }
    }

}
