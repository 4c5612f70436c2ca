/*
 * Shows users in a paged grid with checkbox selection, name, email, customer and role columns, and
 * edit and delete action columns. It also opens modal windows to add or change a user, or to view
 * a user's customer. Pages come from the main service through the proxy built by createProxy,
 * which createGrid wraps in a paging loader bound to the inherited _usersGridPagingToolBar. The
 * add and modify dialogs refresh that toolbar after a successful save, so createGrid must have run
 * first. The grid itself is kept in the inherited _grid field.
 */
package com.allarel.web.client.user;

import com.common.client.data.Customer;
import com.allarel.user.User;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.CustomerDetailsPanel;
import com.allarel.web.client.DesktopCustomer;
import com.allarel.web.client.HyperlinkColumnConfig;
import com.allarel.web.client.LogoutCallback;
import com.allarel.web.client.MainServiceAsync;
import com.fentenia.web.client.comm.RowAction;
import com.allarel.web.client.ServiceProvider;
import com.allarel.web.client.search.listener.ClickListener;
import com.allarel.web.common.CustomerConfig;
import com.allarel.web.common.ProxyInfo;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class UserManagementPanel extends BaseUserManagementPanel {

    /**
     * isAddUser picks the window heading and decides whether OK calls addUser or modifyUser. For
     * modify, the user passed in goes to the service as the existing record, together with the
     * panel's edited user.
     */
    protected void showUserEditingPanelWindow(final boolean isAddUser, final User user) {

        final Window w = new Window();
        w.setLayout(new FitLayout());
        final UserEditingPanel userPanel = new UserEditingPanel(isAddUser, user);
        if (isAddUser) {
            w.setHeadingHtml(AppGlobal.getConstants().add_user());
        } else {
            w.setHeadingHtml(AppGlobal.getConstants().modify_user());
        }
        w.add(userPanel);
        w.setSize(400, 400);
        // Modal, so the page behind it is blocked while the window is open.
        w.setModal(true);
        Button okBtn = new Button(AppGlobal.getConstants().ok());
        okBtn.addListener(Events.Select,
                new ClickListener<ButtonEvent>() {

                    @Override
                    public void handleClickEvent(ButtonEvent event) {
                        // Nothing is sent while validation fails, and the window stays open so the
                        // input can be corrected.
                        if (userPanel.validate()) {
                            if (isAddUser) {
                                MainServiceAsync msa = ServiceProvider.getInstance().getMainService();
                                msa.addUser(userPanel.getUser(), new LogoutCallback<Boolean>() {
                                    @Override
                                    public void doSuccess(Boolean aBoolean) {
                                        // Only a true result closes the window and reloads the
                                        // grid; false keeps the window open and shows the
                                        // failed-to-add error.
                                        if (aBoolean) {
                                            w.hide();
                                            // Reloads through the loader bound in createGrid, so
                                            // the new user shows up on the current page.
                                            _usersGridPagingToolBar.refresh();
                                        } else {
                                            MessageBox.alert(AppGlobal.getConstants().error(),
                                                    AppGlobal.getConstants().failed_to_add(), null);
                                        }
                                    }

                                    @Override
                                    public void doFailure(Throwable throwable) {
                                        // Only the exact message "exist" maps to the user-exists
                                        // warning; any other failure, including a null message, is
                                        // shown as the licence-limit warning. This override does
                                        // not call super.doFailure.
                                        final String message = throwable.getMessage();
                                        if ("exist".equals(message)) {
                                            MessageBox.alert(AppGlobal.getConstants().warning(),
                                                    AppGlobal.getMessages().user_exists(), null);
                                        } else {
                                            MessageBox.alert(AppGlobal.getConstants().warning(),
                                                    AppGlobal.getMessages().new_user_is_not_allowed_under_current_license(),
                                                    null);
                                        }
                                    }
                                });
                            } else {
                                MainServiceAsync msa = ServiceProvider.getInstance().getMainService();
                                // There is no doFailure override here, so failures fall to
                                // LogoutCallback's inherited handling and the window stays open.
                                msa.modifyUser(user, userPanel.getUser(), new LogoutCallback<Boolean>() {
                                    @Override
                                    public void doSuccess(Boolean aBoolean) {
                                        if (aBoolean) {
                                            w.hide();
                                            _usersGridPagingToolBar.refresh();
                                        } else {
                                            MessageBox.alert(AppGlobal.getConstants().error(),
                                                    AppGlobal.getConstants().failed_to_update(), null);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
        );
        w.addButton(okBtn);
        // Cancel only hides the window; nothing is sent to the service.
        w.addButton(new Button(AppGlobal.getConstants().cancel(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(ButtonEvent event) {
                w.hide();
            }
        }));

        w.setButtonAlign(Style.HorizontalAlignment.CENTER);
        w.show();
    }

    /**
     * Adapts the service's paged user query to the GXT loader. Success and failure results are
     * passed on to the loader's callback.
     */
    protected RpcProxy<PagingLoadResult<User>> createProxy() {
        final RpcProxy<PagingLoadResult<User>> proxy = new RpcProxy<PagingLoadResult<User>>() {
            public void load(Object loadConfig, AsyncCallback<PagingLoadResult<User>> callback) {
                MainServiceAsync msa = ServiceProvider.getInstance().getMainService();

                // The paging loader hands in a PagingLoadConfig carrying the offset and page size,
                // which the service uses to return a single page.
                msa.getUsers((PagingLoadConfig) loadConfig, new LogoutCallback<PagingLoadResult<User>>() {
                    @Override
                    public void doSuccess(PagingLoadResult<User> result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void doFailure(Throwable throwable) {
                        // The inherited failure handling runs first, and then the loader is told,
                        // so its load ends as a failure.
                        super.doFailure(throwable);
                        callback.onFailure(throwable);
                    }
                });
            }
        };
        return proxy;
    }

    protected void createGrid() {
        final RpcProxy<PagingLoadResult<User>> proxy = createProxy();
        // BeanModelReader wraps each User bean as a BeanModel, which lets columns read properties
        // such as "name" and "email" by name.
        final BasePagingLoader<PagingLoadResult<ModelData>> loader = new BasePagingLoader(proxy, new BeanModelReader());
        final ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
        // The same checkbox model is used below as the first column, as the grid's selection model
        // and as a grid plugin.
        final CheckBoxSelectionModel<BeanModel> selectionMode = new CheckBoxSelectionModel<BeanModel>();

        List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
        configs.add(selectionMode.getColumn());
        configs.add(new ColumnConfig("name", AppGlobal.getConstants().user_name(), 150));
        configs.add(new ColumnConfig("email", AppGlobal.getConstants().email(), 150));


        // Renders the user's customer name as a link. When the link is clicked, it fetches that
        // customer and shows its details in a modal window. It is added as a grid plugin below.
        final HyperlinkColumnConfig customerColumn = new HyperlinkColumnConfig("customer", AppGlobal
                .getConstants().customer(), 100) {

            protected void init() {
                setRenderer(new GridCellRenderer<BeanModel>() {
                    @Override
                    public String render(BeanModel model, String value, ColumnData columnData, int rowIndex,
                                         int colIndex, ListStore<BeanModel> tListStore, Grid<BeanModel> grid) {
                        User user = model.getBean();
                        // A customer ID of 0 renders an empty cell, so there is no link to click.
                        if (user.getCustomerID() == 0l) {
                            return "";
                        }
                        // The anchor uses _linkID as its class. The name is HTML-escaped, and a
                        // null name appears as the text "null" through String.valueOf.
                        return "<a class='" + _linkID + "' href='javascript:void(0)'> "
                                + SafeHtmlUtils.htmlEscape(String.valueOf(user.getCustomerName()))
                                + "</a>";
                    }
                });
            }

            @Override
            public void linkClicked(GridEvent event) {
                // Looks up the row by its index in the grid's store to get the clicked user's
                // bean.
                BeanModel bm = (BeanModel) event.getGrid().getStore().getAt(event.getRowIndex());
                User user = (User) bm.getBean();
                ServiceProvider.getInstance().getMainService().getCustomer(user.getCustomerID(),
                        new LogoutCallback<Customer>() {
                            @Override
                            public void doSuccess(Customer customer) {
                                final Window w = new Window();
                                w.setWidth(500);
                                w.setAutoHeight(true);
                                w.setModal(true);

                                w.setHeadingHtml(AppGlobal.getConstants().customer_details());
                                w.setLayout(new FitLayout());
                                // The result is cast to DesktopCustomer; when its config is null,
                                // the details panel gets a null proxy.
                                DesktopCustomer c = (DesktopCustomer) customer;
                                CustomerConfig config = c.getConfig();
                                ProxyInfo proxy = null;
                                if (config != null) {
                                    proxy = config.getProxy();
                                }
                                w.add(new CustomerDetailsPanel(customer, proxy));
                                w.show();
                            }
                        });
            }
        };
        configs.add(customerColumn);

        ColumnConfig roleColumn = new ColumnConfig("role", AppGlobal.getConstants().role(), 100);
        // Role values are drawn by the renderer from createRoleRenderer.
        roleColumn.setRenderer(createRoleRenderer());
        configs.add(roleColumn);

        // Each row action is added both as a column and as a grid plugin.
        final RowAction editAction = createUserEditRowAction();
        final RowAction deleteAction = createUserGridDeleteAction();

        configs.add(editAction);
        configs.add(deleteAction);
        ColumnModel columnModel = new ColumnModel(configs);

        // The toolbar drives page loads through this loader. Its refresh() is what the add and
        // modify dialogs call after saving.
        _usersGridPagingToolBar.bind(loader);
        _grid = new Grid<BeanModel>(store, columnModel);
        _grid.setSelectionModel(selectionMode);
        _grid.addPlugin(selectionMode);
        _grid.addPlugin(customerColumn);
        _grid.addPlugin(editAction);
        _grid.addPlugin(deleteAction);
        // Masks the grid while a page is loading.
        _grid.setLoadMask(true);
        // The name column stretches to take up the leftover width.
        _grid.setAutoExpandColumn("name");
        add(_grid);
        // The paging toolbar sits below the grid.
        setBottomComponent(_usersGridPagingToolBar);
    }

}
