/*
 * Lists the current user's saved drafts in a grid and reopens each one in the editor that matches
 * its type. The constructor builds the grid and toolbar, then calls refreshDrafts, which clears
 * the store and reloads it from the user service. Deleting one row or all checked rows goes
 * through the same service and reloads the list when the reply is "succeed". Double-click or the
 * edit icon leads to openDraft, which picks a ticket, comment or FAQ editor and wraps it in a
 * ConfirmDialog stored in the shared confirmDialogDraft field. On submit, that dialog is hidden
 * and the overridable submitCallback hook is called.
 */
package com.fentenia.web.client.comm;

import com.allarel.inventory.Device;
import com.allarel.web.client.LogoutCallback;
import com.allarel.web.client.ticket.TicketAssetPanel;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.Draft;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelDraft;

import java.util.ArrayList;
import java.util.List;

public class DraftPanel extends ContentPanel {
    private Grid<BeanModel> _grid;
    /**
     * Holds the dialog of whichever draft editor was opened last. Each open method replaces it,
     * and the editors' submit callbacks read it when they fire, so they hide the dialog that is
     * current at that moment.
     */
    private ConfirmDialog confirmDialogDraft;

    public DraftPanel() {
        setHeaderVisible(false);
        setLayout(new FitLayout());

        List<ColumnConfig> columns = new ArrayList<ColumnConfig>();

        // The checkbox selection model supplies its own column here and is also set on the grid
        // and added as a plugin below; GXT needs the plugin registration for the header checkbox
        // and row checks to work.
        CheckBoxSelectionModel<BeanModel> selectionModel = new CheckBoxSelectionModel<BeanModel>();
        columns.add(selectionModel.getColumn());

        RowNumberer rowNumberer = new RowNumberer();
        columns.add(rowNumberer);

        ColumnConfig columnName = new ColumnConfig("name", "Name", 280);
        columns.add(columnName);

        // Looks up the clicked row in the store by its index and opens the draft wrapped in its
        // ModelDraft, the same path a row double-click takes.
        RowAction actEdit = new RowAction("./img/hd/icon_edit.gif") {
            @Override
            public void onClick(GridEvent ge) {
                BeanModel bm = (BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex());
                ModelDraft md = (ModelDraft) bm.getBean();
                openDraft(md.getDraft());
            }
        };
        columns.add(actEdit);

        RowAction actDelete = new RowAction("./img/hd/icon_delete.gif") {
            @Override
            public void onClick(GridEvent ge) {
                // Asks for confirmation first, and a declined dialog returns before any request is
                // sent. The server answers with a status string: only "succeed" triggers a reload,
                // and anything else shows a delete-failed alert and leaves the row in place.
                if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
                    return;
                BeanModel bm = (BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex());
                ModelDraft md = (ModelDraft) bm.getBean();
                ServiceProvider.getInstance().getUserService().deleteDraft(md.getDraft(), new AsyncCallback<String>() {
                    public void onFailure(Throwable throwable) {
                        AppGlobal.handleRequestException(throwable);
                    }

                    public void onSuccess(String s) {
                        if ("succeed".equals(s)) {
                            refreshDrafts();
                        } else {
                            AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
                        }
                    }
                });
            }
        };
        columns.add(actDelete);

        ListStore<BeanModel> store = new ListStore<BeanModel>();
        ColumnModel cm = new ColumnModel(columns);
        _grid = new Grid<BeanModel>(store, cm);

        // With headers hidden, the name column takes all remaining width but never shrinks below
        // 250 pixels.
        _grid.setHideHeaders(true);
        _grid.setAutoExpandColumn("name");
        _grid.setAutoExpandMin(250);
        _grid.addPlugin(actDelete);
        _grid.addPlugin(actEdit);
        _grid.addPlugin(rowNumberer);
        _grid.setSelectionModel(selectionModel);
        _grid.addPlugin(selectionModel);

        _grid.addListener(Events.RowDoubleClick, new Listener<GridEvent>() {
            public void handleEvent(GridEvent gridEvent) {
                BeanModel bm = (BeanModel) gridEvent.getGrid().getStore().getAt(gridEvent.getRowIndex());
                ModelDraft md = (ModelDraft) bm.getBean();
                openDraft(md.getDraft());
            }
        });

        add(_grid);

        ToolBar toolbar = new ToolBar();

        Button btnSelect = new Button(AppGlobal.getAppConstants().selectAll(),
                new SelectionListener<ButtonEvent>() {
                    @Override
                    public void componentSelected(ButtonEvent buttonEvent) {
                        // Toggles between selecting and clearing. When every row is already
                        // checked, it deselects all and restores the select-all label; otherwise
                        // it selects all and shows select-none. With an empty grid both counts are
                        // 0, so it takes the deselect branch and the label stays unchanged.
                        if (_grid.getSelectionModel().getSelectedItems().size() == _grid.getStore().getCount()) {
                            _grid.getSelectionModel().deselectAll();
                            buttonEvent.getButton().setText(AppGlobal.getAppConstants().selectAll());
                        } else {
                            _grid.getSelectionModel().selectAll();
                            buttonEvent.getButton().setText(AppGlobal.getAppConstants().selectNone());
                        }
                    }
                });
        toolbar.add(btnSelect);

        toolbar.add(new SeparatorToolItem());

        Button btnDelete = new Button(AppGlobal.getAppConstants().txtDelete(),
                new SelectionListener<ButtonEvent>() {
                    @Override
                    public void componentSelected(ButtonEvent buttonEvent) {
                        deleteDrafts();
                    }
                });
        btnDelete.setIconStyle("icon-btn-delete");
        toolbar.add(btnDelete);

        setTopComponent(toolbar);

        // The list loads as soon as the panel is built; the request is asynchronous, so the grid
        // shows empty until the reply arrives.
        refreshDrafts();
    }

    /**
     * Reloads the grid from the server. The store is cleared before the request, so on failure or
     * a null or empty reply the grid stays empty. Each Draft is wrapped in a ModelDraft and turned
     * into BeanModels by a BeanModelReader, which is how the row handlers later reach the Draft
     * through getBean.
     */
    public void refreshDrafts() {
        _grid.getStore().removeAll();
        ServiceProvider.getInstance().getUserService().getDrafts(new AsyncCallback<ArrayList<Draft>>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(ArrayList<Draft> drafts) {
                if (drafts != null && drafts.size() > 0) {
                    List<ModelDraft> mds = new ArrayList<ModelDraft>();
                    for (Draft draft : drafts) {
                        ModelDraft md = new ModelDraft();
                        md.setDraft(draft);
                        mds.add(md);
                    }
                    BeanModelReader bmr = new BeanModelReader();
                    ListLoadResult r = bmr.read(null, mds);
                    _grid.getStore().add(r.getData());
                }
            }
        });
    }

    /**
     * Dispatches on the draft type: 1 and 2 open the ticket editor, 3 and 4 the comment editor,
     * and 5 the FAQ editor; any other value opens nothing.
     */
    private void openDraft(Draft draft) {
        switch (draft.getType()) {
            case 1:
            case 2:
                openDraftTicket(draft);
                break;
            case 3:
            case 4:
                openDraftComment(draft);
                break;
            case 5:
                openDraftFaq(draft);
                break;
        }
    }

    /**
     * Chooses between a plain ticket editor and one with an extra assets tab, depending on
     * AppGlobal.isWorkingWithDesktop.
     */
    private void openDraftTicket(Draft draft) {
        if (!AppGlobal.isWorkingWithDesktop()) {
            openDraftTicket1(draft);
        } else {
            openDraftTicket2(draft);

        }
    }

    /**
     * Type 2 drafts are passed to TicketPanel with type 1, and all others with 0. The panel is
     * built before confirmDialogDraft is assigned, but its submitCallback only reads the field
     * once a submit completes, by which time it holds this dialog. The dialog's OK button
     * delegates to the panel's doSubmit.
     */
    private void openDraftTicket1(Draft draft) {
        long type = 0;
        if (draft.getType() == 2)
            type = 1;
        final TicketPanel p = new TicketPanel((Ticket) draft.getData(), type, true) {
            @Override
            protected void submitCallback(Ticket ticket) {
                confirmDialogDraft.hide();
                DraftPanel.this.submitCallback();
            }
        };
        p.setDraft(draft);
        confirmDialogDraft = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
                p.doSubmit();
            }
        };
        p.setDescEditorHeight(250);
        p.addSaveAsDraftButton();
        confirmDialogDraft.setHeading(AppGlobal.getAppConstants().editTickets());
        confirmDialogDraft.setAutoSize(false);
        confirmDialogDraft.setLayout(new FitLayout());
        confirmDialogDraft.setSize(820, 580);
        confirmDialogDraft.show();
    }

    /**
     * Works like openDraftTicket1, but the ticket panel sits in a General tab beside an Assets tab
     * whose chosen devices are attached after the ticket is submitted.
     */
    private void openDraftTicket2(Draft draft) {
        long type = 0;
        if (draft.getType() == 2)
            type = 1;
        TicketAssetPanel ticketAssetPanel = new TicketAssetPanel();
        final TicketPanel p = new TicketPanel((Ticket) draft.getData(), type, true) {
            @Override
            public void submitCallback(Ticket ticket) {
                // With no devices chosen, the draft counts as submitted at once. Otherwise the
                // devices are sent to the inventory service under the saved ticket's ID, and the
                // dialog is hidden and the hook called only when that call returns "succeed"; any
                // other answer leaves the dialog open.
                List<Device> devices = ticketAssetPanel.getDevices();
                if (devices == null || devices.size() == 0) {
                    DraftPanel.this.submitCallback();
                    confirmDialogDraft.hide();
                    return;
                }
                com.allarel.web.client.ServiceProvider.getInstance().getInventoryService().addTicketAssets(
                        ticket.getID(), devices, new LogoutCallback<String>() {
                            @Override
                            public void doSuccess(String s) {
                                if ("succeed".equals(s)) {
                                    confirmDialogDraft.hide();
                                    DraftPanel.this.submitCallback();
                                }
                            }
                        });
            }

			@Override
			protected void onClosingWaitingDialog() {
				// do nothing
			}
        };
        p.setDraft(draft);
        p.setDescEditorHeight(200);

        TabPanel tabPanel = new TabPanel();
        TabItem tabGeneral = new TabItem(AppGlobal.getAppConstants().general());
        tabGeneral.add(p);
        tabGeneral.setLayout(new FitLayout());
        tabPanel.add(tabGeneral);

        TabItem tabAssets = new TabItem(AppGlobal.getAppConstants().assets());
        tabAssets.add(ticketAssetPanel);
        tabAssets.setLayout(new FitLayout());
        tabPanel.add(tabAssets);

        confirmDialogDraft = new ConfirmDialog(tabPanel, true) {
            @Override
            public void doOk() {
                p.doSubmit();
            }
        };
        p.addSaveAsDraftButton();
        confirmDialogDraft.getHeader().addTool(p.createApplyTemplateTool());
        confirmDialogDraft.setHeading(AppGlobal.getAppConstants().editTickets());
        confirmDialogDraft.setLayout(new FitLayout());
        confirmDialogDraft.setAutoSize(false);
        confirmDialogDraft.setSize(800, 580);
        confirmDialogDraft.setMaximizable(true);
        confirmDialogDraft.show();
    }

    /**
     * A comment draft needs its ticket, so the ticket is fetched by the comment's ticket ID first;
     * if the service returns null, no editor opens.
     */
    private void openDraftComment(final Draft draft) {
        TicketComment comment = (TicketComment) draft.getData();
        ServiceProvider.getInstance().getTicketService().getTicket(comment.getTicketID(), new AsyncCallback<Ticket>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(Ticket ticket) {
                if (ticket != null) {
                    openDraftComment2(ticket, draft);
                }
            }
        });
    }

    /**
     * Type 4 opens the panel in REPLY mode and type 3 in COMMENT mode; any other type returns
     * without showing anything. The saved comment text and the TicketComment itself are loaded
     * into the panel. End users get a shorter dialog, 420 instead of 580 pixels high.
     */
    private void openDraftComment2(Ticket ticket, final Draft draft) {
        ReplyTicketPanel.Mode mode = null;
        if (draft.getType() == 4) {
            mode = ReplyTicketPanel.Mode.REPLY;
        } else if (draft.getType() == 3) {
            mode = ReplyTicketPanel.Mode.COMMENT;
        }
        if (mode == null)
            return;
        final ReplyTicketPanel p = new ReplyTicketPanel(ticket, mode, true) {
            @Override
            public void submitReplyCallback(TicketComment comment) {
                confirmDialogDraft.hide();
                DraftPanel.this.submitCallback();
            }
        };
        p.setDraft(draft);
        confirmDialogDraft = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
                p.doSubmit();
            }
        };
        p.setCommentEditorHeight(350);
        p.addSaveAsDraftButton();
        p.setComment(((TicketComment) draft.getData()).getContent());
        p.setTicketComment((TicketComment) draft.getData());
        confirmDialogDraft.setAutoSize(false);
        confirmDialogDraft.setSize(820, AppGlobal.getCurrentUser().isEndUser() ? 420 : 580);
        confirmDialogDraft.setMaximizable(true);
        confirmDialogDraft.setLayout(new FitLayout());
        confirmDialogDraft.show();

    }

    /**
     * The FAQ editor is given the draft's raw data. Unlike the other editors, this dialog sets
     * only a width and no explicit height or layout.
     */
    private void openDraftFaq(Draft draft) {
        final AddFAQPanel p = new AddFAQPanel(draft.getData(), true) {
            @Override
            protected void submitCallback() {
                confirmDialogDraft.hide();
                DraftPanel.this.submitCallback();
            }
        };
        p.setDraft(draft);
        confirmDialogDraft = new ConfirmDialog(p, true) {
            @Override
            public void doOk() {
                p.doSubmit();
            }
        };
        confirmDialogDraft.setHeading(AppGlobal.getAppConstants().addFaq());
        confirmDialogDraft.setAutoSize(false);
        confirmDialogDraft.setWidth(586);
        confirmDialogDraft.show();
    }

    /**
     * Deletes every checked row in one request. Nothing is asked or sent when no row is checked;
     * otherwise the user confirms and the Drafts are unwrapped from their BeanModels. A "succeed"
     * reply reloads the list, and any other reply shows a delete-failed alert.
     */
    private void deleteDrafts() {
        List<BeanModel> l = _grid.getSelectionModel().getSelectedItems();
        if (l.size() == 0)
            return;
        if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
            return;
        ArrayList<Draft> drafts = new ArrayList<Draft>();
        for (BeanModel bm : l) {
            ModelDraft md = (ModelDraft) bm.getBean();
            drafts.add(md.getDraft());
        }
        ServiceProvider.getInstance().getUserService().deleteDrafts(drafts, new AsyncCallback<String>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(String s) {
                if ("succeed".equals(s)) {
                    refreshDrafts();
                } else {
                    AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
                }
            }
        });
    }

    /**
     * Empty hook that subclasses override to react after a draft editor finishes a submit. In the
     * plain ticket, comment and FAQ paths it runs right after the dialog is hidden, and in the
     * asset path with no devices it runs just before.
     */
    protected void submitCallback() {

    }
}
