/*
 * Shows announcements in a paged grid with row checkboxes, per-row edit and delete icons, and a
 * toolbar to add or delete the checked rows. Rows come from MainService.getAnnouncements through
 * an RpcProxy, a BasePagingLoader with a BeanModelReader and a ListStore, and the PagingToolBar
 * bound to that loader asks for pages of 30. Deletes ask for confirmation and treat the reply "1"
 * as success; each successful change calls pagingToolBar.refresh to reload the current page.
 * Adding and editing happen in an AnnouncementDialog whose AnnouncementDialogListener chooses
 * between addAnnouncement and updateAnnouncement.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.CheckColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelAnnouncement;
import com.vellelor.web.shared.Announcement;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementPanel extends ContentPanel
{
    /**
     * Bound to the loader; refresh reloads the current page after every successful add, update or
     * delete.
     */
    private PagingToolBar pagingToolBar;
    private Grid<BeanModel> grid;
    /**
     * Typed as ConfirmDialog, the base type whose close and save buttons the dialog listener
     * compares against.
     */
    private ConfirmDialog dialog;

    public AnnouncementPanel()
    {
        setHeaderVisible(false);
        setLayout(new FitLayout());

        //Toolbar
        ToolBar tb = new ToolBar();
        Button addBtn = new Button(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>()
        {
            public void componentSelected(ButtonEvent ce)
            {
                openAnnouncementDialog(AnnouncementPanel.this, null);
            }
        });
        addBtn.setIconStyle("icon-btn-add");
        tb.add(addBtn);
        
        // Acts on the rows ticked in the checkbox column; an empty selection does nothing.
        Button deleteBtn = new Button(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<ButtonEvent>()
        {
            public void componentSelected(ButtonEvent ce)
            {
                triggerDeleteSelected(AnnouncementPanel.this);
            }
        });
        deleteBtn.setIconStyle("icon-btn-delete");
        tb.add(deleteBtn);
        
        setTopComponent(tb);
		
		// Grid
        List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

        // The same CheckBoxSelectionModel supplies the first column, is added as a plugin and is
        // set as the selection model, the wiring GXT uses for header and row checkboxes.
        CheckBoxSelectionModel sm = new CheckBoxSelectionModel();
        configs.add(sm.getColumn());

        // Column ids name the bean properties read from each row's BeanModel.
        configs.add(new ColumnConfig("title", AppGlobal.getAppConstants().announcementTitle(), 260));
       
        configs.add(new ColumnConfig("from", AppGlobal.getAppConstants().from(), 120));
      
        configs.add(new ColumnConfig("to", AppGlobal.getAppConstants().to(), 120));
       
        // Shows the boolean visibleToEndUser property as a check mark.
        configs.add(new CheckColumnConfig("visibleToEndUser", AppGlobal.getAppConstants().labelVisibleToUser(), 110));

        // A CheckColumnConfig serves as a 30-pixel fixed column without a header menu; its
        // renderer is replaced below to show an icon, and it is added to the grid as a plugin.
        CheckColumnConfig editCol = new CheckColumnConfig("editPlugin","", 30){
             @Override
            public boolean isFixed()
            {
                return true;
            }

            @Override
            public boolean isMenuDisabled()
            {
               return true;
            }
        };
        editCol.setRenderer(new GridCellRenderer<BeanModel>(){
      
            public Object render(BeanModel model, String property, ColumnData config, int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid) 
            {
                     // A new Image and click handler are made each time the cell renders, bound to
                     // that row's announcement.
                     Image img = new Image ("./img/hd/icon_edit.gif");
                     // BeanModelReader wraps each loaded ModelAnnouncement, so getBean gives it
                     // back and getAnnouncement yields the Announcement to edit.
                     img.addClickHandler(new EditAnnouncementHandler(((ModelAnnouncement) model.getBean()).getAnnouncement(), AnnouncementPanel.this));
                     return img;
            }        
        });
        configs.add(editCol);

        CheckColumnConfig deleteCol = new CheckColumnConfig("deletePlugin","", 30){

             @Override
            public boolean isFixed()
            {
                return true;
            }

            @Override
            public boolean isMenuDisabled()
            {
               return true;
            }
        };
        deleteCol.setRenderer(new GridCellRenderer<BeanModel>(){

            public Object render(BeanModel model, String property, ColumnData config, int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
            {
                     Image img = new Image ("./img/hd/icon_delete.gif");
                     // Same pattern as the edit icon, but a click asks for confirmation and
                     // deletes only this row.
                     img.addClickHandler(new DeleteAnnouncementHandler(((ModelAnnouncement) model.getBean()).getAnnouncement(), AnnouncementPanel.this));
                     return img;
            }
        });
        configs.add(deleteCol);

        RpcProxy proxy = new RpcProxy()
        {
            // On failure the global handler runs. The loader's callback then gets onFailure
            // in that case.
            protected void load(Object loadConfig, final AsyncCallback callback)
            {
                // The loader's PagingLoadConfig carries the offset and limit to the server.
                ServiceProvider.getInstance().getMainService().getAnnouncements((PagingLoadConfig)loadConfig, new AsyncCallback<PagingLoadResult<ModelAnnouncement>>(){

                   public void onFailure(Throwable caught)
                   {
                       AppGlobal.handleRequestException(caught);
                       // Forwarding the failure lets the loader complete this load with an error.
                       callback.onFailure(caught);
                   }

                    public void onSuccess(PagingLoadResult<ModelAnnouncement> result)
                    {
                        // The page result goes to the loader, whose BeanModelReader turns it into
                        // BeanModel rows for the store.
                        callback.onSuccess(result);
                    }
                });
            }
        };
        
        BasePagingLoader loader = new BasePagingLoader(proxy, new BeanModelReader());
        ListStore store = new ListStore(loader);

        ColumnModel cm = new ColumnModel(configs);
        grid = new Grid<BeanModel>(store, cm);
        grid.addPlugin(sm);
        grid.setSelectionModel(sm);
        // The title column takes the spare width, but never less than 220 pixels.
        grid.setAutoExpandColumn("title");
        grid.setAutoExpandMin(220);
       
        grid.addPlugin(editCol);
        grid.addPlugin(deleteCol);

        add(grid);

        // 30 rows per page: page 1 asks for offset 0, page 2 for offset 30.
        pagingToolBar = new PagingToolBar(30);
        pagingToolBar.bind(loader);
        setBottomComponent(pagingToolBar);

        // The first load runs from the constructor; later loads come from the paging toolbar and
        // refresh.
        loader.load();
    }

    /**
     * Collects the Announcement of every ticked row and sends them in one deleteAnnouncements call
     * after confirmation.
     */
    private void deleteSelectedAnnouncements()
	{
		List<BeanModel> ls = grid.getSelectionModel().getSelectedItems();
		// With nothing ticked it returns before asking for confirmation.
		if (ls.size() == 0)
			return;

		ArrayList<Announcement> announcements = new ArrayList<Announcement>();

		for (BeanModel model : ls)
		{
            ModelAnnouncement ma = (ModelAnnouncement) model.getBean();
			announcements.add(ma.getAnnouncement());
		}

        // Nothing is sent unless confirm returns true.
        if(AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))           
		{
			ServiceProvider.getInstance().getMainService().deleteAnnouncements( announcements, new AsyncCallback<String>()
                    {

                public void onFailure(Throwable caught)
                {
                    AppGlobal.handleRequestException(caught);
                }

                 public void onSuccess(String result)
                 {
					// Only the string "1" counts as success; any other reply, null included, shows
					// the delete-failed alert.
					if ( "1".equals( result ) )
						pagingToolBar.refresh();
                    else
                        AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
                 }
            });
		}
	}

    /**
     * Deletes the one announcement behind a row's delete icon; a null announcement is ignored.
     */
    private void deleteAnnouncement2( Announcement announcement)
	{
		if ( announcement == null )
			return;

        if(AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
		{
			ServiceProvider.getInstance().getMainService().deleteAnnouncement( announcement, new AsyncCallback<String>()
                    {

                public void onFailure(Throwable caught)
                {
                    AppGlobal.handleRequestException(caught);
                }
                 public void onSuccess(String result)
                 {
					// Same reply check as the bulk delete.
					if ( "1".equals( result ) )
						pagingToolBar.refresh();
                    else
                        AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
                 }
            });
		}
	}

    /**
     * A null announcement opens the dialog in add mode, and any other value opens it in edit mode,
     * filled with the announcement. Each call replaces the dialog field with the new dialog.
     */
    private void showAnnouncementDialog(Announcement announcement)
    {
        // The listener keeps the announcement, so a save knows whether to add or update.
        AnnouncementDialogListener l = new AnnouncementDialogListener(this, announcement);
        dialog = new AnnouncementDialog( l, true, announcement);        

        // The heading follows the same null test as the add-or-edit choice.
        dialog.setHeading(announcement == null ? AppGlobal.getAppConstants().addAnnouncement() : AppGlobal.getAppConstants().editAnnouncement());        
        dialog.setWidth(580);
        dialog.setHeight(480);
        dialog.setLayout(new FitLayout());
        dialog.setScrollMode(Scroll.AUTO);
        dialog.setMaximizable(true);
        dialog.show();        
    }

    //----------------------inner classes----------------------
    private class EditAnnouncementHandler implements ClickHandler
	{
        /**
         * The announcement and panel captured for this row when its edit icon was rendered.
         */
        private Announcement announcement;
        private AnnouncementPanel panel;

		public EditAnnouncementHandler( Announcement announcement, AnnouncementPanel panel )
		{
			this.announcement = announcement;            
            this.panel = panel;
		}

		public void onClick(ClickEvent event)
		{
            openAnnouncementDialog(panel, announcement);			
		}
	}

    /**
     * Each static helper below forwards to one private member of the given panel; the toolbar
     * listeners and inner classes call through them.
     */
    private static void openAnnouncementDialog(AnnouncementPanel panel, Announcement announcement)
    {
        panel.showAnnouncementDialog(announcement);
    }

    private static void triggerDeleteSelected(AnnouncementPanel panel)
    {
        panel.deleteSelectedAnnouncements();
    }

    private static void triggerDeleteAnnouncement(AnnouncementPanel panel, Announcement announcement)
    {
        panel.deleteAnnouncement2(announcement);
    }

    private static PagingToolBar getPagingToolBar(AnnouncementPanel panel)
    {
        return panel.pagingToolBar;
    }

    private static ConfirmDialog getDialog(AnnouncementPanel panel)
    {
        return panel.dialog;
    }

    private class DeleteAnnouncementHandler implements ClickHandler
	{
		/**
		 * The row's announcement, captured at render time; onClick passes it to
		 * deleteAnnouncement2 on the enclosing panel.
		 */
		private Announcement announcement;

		public DeleteAnnouncementHandler( Announcement announcement, AnnouncementPanel panel )
		{
			this.announcement = announcement;
		}

		public void onClick(ClickEvent event)
		{
			triggerDeleteAnnouncement(AnnouncementPanel.this,  announcement );
		}
	}

    /**
     * Handles clicks on the announcement dialog's buttons: close discards, and save validates and
     * then adds or updates.
     */
    private class AnnouncementDialogListener extends SelectionListener<ComponentEvent>
	{
        /**
         * Null means the dialog was opened for adding.
         */
        private Announcement announcement;
        private AnnouncementPanel panel;

		public AnnouncementDialogListener( AnnouncementPanel panel, Announcement announcement )
		{
            this.panel = panel;
            this.announcement = announcement;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void componentSelected( ComponentEvent ce )
		{
			// The event's component is the dialog; its source is compared with the dialog's close
			// and save buttons to pick the branch.
			ConfirmDialog ad = ( ConfirmDialog ) ce.getComponent();

			// Closing only clears the listener's announcement and its local dialog reference;
			// nothing is sent.
			if ( ce.getSource() == ad.getCloseBtn() )
			{
				announcement = null;

				ad = null;                
			}
            else if(ce.getSource() == ad.getSaveBtn())
            {
                // If validation fails the method returns and no request is made.
                if ( ((AnnouncementDialog)ad).validate() == false )
                    return;

                // The branch follows the announcement the dialog was opened with, while the data
                // sent always comes from the dialog's getAnnouncement.
                if(announcement == null)
                {
                    ServiceProvider.getInstance().getMainService().addAnnouncement(
                                ((AnnouncementDialog)ad).getAnnouncement(),
                                new AsyncCallback<Announcement>()
                    {
                        public void onFailure(Throwable caught)
                        {
                            AppGlobal.handleRequestException(caught);
                        }

                        public void onSuccess(Announcement result)
                        {
                            // A null result means the add failed, and only an alert is shown.
                            if(result != null)
                                getPagingToolBar(panel).refresh();
                            else
                                AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
                        }
                    });
                }
                else
                {
                    ServiceProvider.getInstance().getMainService().updateAnnouncement( ((AnnouncementDialog)ad).getAnnouncement(), new AsyncCallback<Announcement>()
                    {
                        public void onFailure( Throwable caught )
                        {
                           AppGlobal.handleRequestException(caught);
                        }

                        public void onSuccess( Announcement result )
                        {
                            // An update returns the saved Announcement, or null when it failed.
                            if ( result != null )
                            {
                                getPagingToolBar(panel).refresh();
                            }
                            else
                                AppGlobal.alert(AppGlobal.getAppConstants().updateFailed());
                        }
                    });
                }

                // The references are cleared as soon as the request is sent; the callbacks reach
                // the toolbar through panel, not through these fields.
                ad = null;
                announcement = null;
            }
		}
	}
}
