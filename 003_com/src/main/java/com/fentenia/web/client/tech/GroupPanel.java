/*
 * Shows the groups in a paged grid with tick boxes, an edit icon and a delete icon on each row,
 * and toolbar buttons to add groups and to remove the ticked ones. Both delete paths turn rows
 * into a list of group IDs and pass it to deleteGroups2, which sends one deleteGroups request to
 * the main service. Data comes through a paging loader that loads its first page while the panel
 * is being built. The paging toolbar at the bottom is bound to that same loader, so both share one
 * paging state.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.fentenia.data.Group;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;
import com.fentenia.web.client.data.ModelGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupPanel extends ContentPanel {
    PagingToolBar pagingToolBar;
    Grid<BeanModel> groupGrid;
    
    public GroupPanel() {
        this.setLayout(new FitLayout());
        this.addStyleName("group-panel");
        this.setHeaderVisible(false);
        this.setBorders(false);
        this.setBodyBorder(false);
        final ToolBar toolBar = new ToolBar();
        final Button addGroup = new Button(AppGlobal.getAppConstants().txtAddGroup(), new GroupPanel$1(this));
        addGroup.setIconStyle("icon-btn-add");
        toolBar.add(addGroup);
        final Button removeButton = new Button(AppGlobal.getAppConstants().txtRemove(), new SelectionListener<ButtonEvent>() {
            public void componentSelected(final ButtonEvent ce) {
                // Reads the rows ticked in the checkbox selection model; with nothing ticked the
                // handler returns before any confirmation is shown.
                final List<BeanModel> sel = (List<BeanModel>)GroupPanel.this.groupGrid.getSelectionModel().getSelectedItems();
                if (sel == null || sel.size() <= 0) {
                    return;
                }
                // The delete prompt appears only once there is something to delete, and cancelling
                // it leaves the rows untouched.
                if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
                    return;
                }
                final ArrayList<Long> idlist = new ArrayList<Long>();
                // Each ticked bean is unwrapped from ModelGroup to Group to its ID, so three
                // ticked rows give a list of three IDs and one service call.
                for (final BeanModel bm : sel) {
                    final ModelGroup mg = (ModelGroup)bm.getBean();
                    final Group g = mg.getGroup();
                    idlist.add(g.getID());
                }
                GroupPanel.this.deleteGroups2(idlist);
            }
        });
        toolBar.add(new SeparatorToolItem());
        removeButton.setIconStyle("icon-btn-remove");
        toolBar.add(removeButton);
        this.setTopComponent(toolBar);
        final GroupPanel$3 proxy = new GroupPanel$3(this);
        final BasePagingLoader loader = new BasePagingLoader(proxy, new BeanModelReader());
        // Requests 20 records from offset 0; the paging toolbar below also uses a page size of 20,
        // and both numbers must change together or the first page will differ in size from later
        // ones.
        loader.load(0, 20);
        final ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
        final List<ColumnConfig> columnConfigs = new ArrayList<ColumnConfig>();
        final CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
        // The selection model's own tick-box column comes first, so every row starts with its
        // check box.
        columnConfigs.add(sm.getColumn());
        // Shows the "groupName" property of each BeanModel in a column 220 pixels wide.
        columnConfigs.add(new ColumnConfig("groupName", AppGlobal.getAppConstants().labelGroupName(), 220));
        RowAction ra = new GroupPanel$4(this, "./img/hd/icon_edit.gif");
        columnConfigs.add(ra);
        RowAction deleteAction = new RowAction("./img/hd/icon_delete.gif") {
            @Override
            public void onClick(final GridEvent evt) {
                if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
                    return;
                }
                // Only the clicked row is deleted, found by the event's row index in the grid
                // store; ticked rows are ignored on this path.
                final BeanModel sel = (BeanModel)evt.getGrid().getStore().getAt(evt.getRowIndex());
                final ModelGroup mg = (ModelGroup)sel.getBean();
                final Group g = mg.getGroup();
                final ArrayList<Long> idlist = new ArrayList<Long>();
                idlist.add(g.getID());
                GroupPanel.this.deleteGroups2(idlist);
            }
        };
        columnConfigs.add(deleteAction);
        final ColumnModel cm = new ColumnModel(columnConfigs);
        this.groupGrid = new Grid<BeanModel>(store, cm);
        this.groupGrid.setSelectionModel(sm);
        // The tick-box model and both row actions are added as plugins as well as columns, so they
        // receive the grid's events.
        this.groupGrid.addPlugin(sm);
        this.groupGrid.addPlugin(ra);
        this.groupGrid.addPlugin(deleteAction);
        this.add(this.groupGrid);
        this.pagingToolBar = new PagingToolBar(20);
        this.pagingToolBar.bind(loader);
        UIUtils.setRefreshButtonText(this.pagingToolBar);
        this.setBottomComponent(this.pagingToolBar);
    }
    
    private void deleteGroups2(final ArrayList<Long> idlist) {
        // A null or empty list returns before any request is sent.
        if (idlist == null || idlist.size() == 0) {
            return;
        }
        ServiceProvider.getInstance().getMainService().deleteGroups(idlist, new GroupPanel$6(this));
    }
    
    protected void deleteGroupCallback() {
    }
    
    /**
     * A null group means adding a new group and any other value means editing that group, which
     * picks the dialog heading; the dialog is shown at a fixed width of 360 pixels with
     * auto-sizing off.
     */
    private void showGroupDialog(final Group group) {
        final GroupPanel$7 l = new GroupPanel$7(this, group);
        final ConfirmDialog d = new GroupPanel$8(this, l, true, l);
        if (group == null) {
            d.setHeading(AppGlobal.getAppConstants().txtAddGroup());
        }
        else {
            d.setHeading(AppGlobal.getAppConstants().txtEditGroup());
        }
        d.setAutoSize(false);
        d.setWidth(360);
        d.show();
    }
}
