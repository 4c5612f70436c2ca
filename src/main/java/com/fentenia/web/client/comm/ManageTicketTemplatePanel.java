/*
 * Lists ticket templates in a grid with checkbox selection, a toolbar to add and delete, and
 * per-row edit and delete icons. Add and edit open the same editor dialog, where a null template
 * means a new one. Each successful save or delete reloads the whole list from the user service.
 * Every reload also replaces the templates cached in HelpDesk's initial data.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketTemplate;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicketTemplate;

import java.util.ArrayList;
import java.util.List;

public class ManageTicketTemplatePanel extends ContentPanel
{
	/**
	 * Its store holds BeanModels that wrap ModelTicketTemplate.
	 */
	private Grid<BeanModel> grid;
	
	public ManageTicketTemplatePanel()
	{
		setLayout(new FitLayout());
		setHeaderVisible(false);
		
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		
		// The checkbox model is the first column, the grid's selection model and a grid plugin, so
		// it is registered all three ways below.
		CheckBoxSelectionModel sm = new CheckBoxSelectionModel();
		columns.add(sm.getColumn());
		ColumnConfig cc = new ColumnConfig("name", AppGlobal.getAppConstants().name(), 180);
		columns.add(cc);
		
		cc = new ColumnConfig("type", AppGlobal.getAppConstants().labelType(), 100);
		columns.add(cc);

		cc = new ColumnConfig("template", AppGlobal.getAppConstants().ticketTemplate(), 300);
		columns.add(cc);
		
		IconColumnConfig editRenderer = new IconColumnConfig("./img/hd/icon_edit.gif") {
		      protected void onIconClick(BeanModel model) {
		        // Opens the editor for that row's template.
		        showTemplateDialog(((ModelTicketTemplate) model.getBean()).getTicketTemplate());
		      }
		};        
	    columns.add(editRenderer);	  

		IconColumnConfig deleteRenderer = new IconColumnConfig("./img/hd/icon_delete.gif") {
		      protected void onIconClick(BeanModel model) {
		        // Selecting with keepExisting false clears any checked rows, so the icon deletes
		        // only its own row, after the usual confirm.
		        grid.getSelectionModel().select(model, false);
		        deleteSelectedTemplates();
		      }
		};        
	    columns.add(deleteRenderer);	  
		
	    ListStore<BeanModel> store = new ListStore<BeanModel>();
	    ColumnModel cm = new ColumnModel(columns);

	    grid = new Grid<BeanModel>(store, cm);
	    add(grid);
	    
	    grid.addPlugin(editRenderer);
	    grid.addPlugin(deleteRenderer);
	    
	    grid.setSelectionModel(sm);
	    grid.addPlugin(sm);
		
		ToolBar tb = new ToolBar();
		
	    Button addButton = new Button(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>()
	    {
			public void componentSelected(ButtonEvent be) 
			{
				showTemplateDialog(null);
			}
	    });
	    addButton.setIconStyle("icon-btn-add");
	    tb.add(addButton);
	    
	    Button deleteButton = new Button(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<ButtonEvent>()
	    {
			public void componentSelected(ButtonEvent be) 
			{
				deleteSelectedTemplates();
			}
	    });
	    
	    deleteButton.setIconStyle("icon-btn-delete");
	    tb.add(deleteButton);
	    
	    setTopComponent(tb);      
	    
	    // The first load runs as soon as the panel is built.
	    reloadTemplates();
	}
	
	/**
	 * The store is emptied before the request, so the grid is empty while it runs and stays empty
	 * on failure or an empty reply.
	 */
	private void reloadTemplates()
	{
		grid.getStore().removeAll();
		
		ServiceProvider.getInstance().getUserService().getTicketTemplates(true, new AsyncCallback<ArrayList<TicketTemplate>>() {
	
		    public void onFailure(Throwable caught) 
		    {
		    	AppGlobal.handleRequestException(caught);
		    }
	
		    public void onSuccess(ArrayList<TicketTemplate> templates) 
		    {
		    	// The shared cache is set before the null check, so a null or empty reply is
		    	// stored too.
		    	HelpDesk.getInitialData().templates = templates;
				
				if(null != templates && templates.size() > 0)
		        {
		   	        List<ModelTicketTemplate> models = new ArrayList<ModelTicketTemplate>();
		        	for(TicketTemplate t : templates)
		        	{
		        		ModelTicketTemplate model = new ModelTicketTemplate();
		        		model.setTicketTemplate(t);
		        		models.add(model);
		        	}
		   	        BeanModelReader b = new BeanModelReader();
		   	            ListLoadResult result = b.read(null, models);
		   	            grid.getStore().add(result.getData());
		        }
		      }
		    });
	}
	
    /**
     * Points at the open editor dialog so the editor's success hook can hide it.
     */
    ConfirmDialog confirmDialogTemplate ;

	private void showTemplateDialog(TicketTemplate template)
	{
		ManageEditTemplatePanel manageTemplateSettingsPanel = new ManageEditTemplatePanel(template) {
			protected void updateTemplateSuccess()
			{
				confirmDialogTemplate.setVisible(false);
				reloadTemplates();
			}
		};
		// confirm returns whatever updateTemplate returns; the panel's updateTemplateSuccess hides
		// this dialog and reloads the grid.
		confirmDialogTemplate = new ConfirmDialog(manageTemplateSettingsPanel, true, manageTemplateSettingsPanel){
			public boolean confirm(){
				return ((ManageEditTemplatePanel)getInformation()).updateTemplate();
			}
			public void cancel()
			{
			}
		};
		// A null template means add and gets the add heading; otherwise the edit heading.
		confirmDialogTemplate.setHeading(template == null ? AppGlobal.getAppConstants().addTicketTemplate() : AppGlobal.getAppConstants().editTicketTemplate());
		confirmDialogTemplate.setLayout(new FitLayout());
		confirmDialogTemplate.setAutoSize(false);
		confirmDialogTemplate.setSize(800, 610);
		confirmDialogTemplate.show();
	}
	
	/**
	 * With no selection it returns without a prompt. Otherwise, after the user confirms, all
	 * selected IDs go in one request and the grid reloads on success. Example: three checked rows
	 * send a list of three IDs.
	 */
	private void deleteSelectedTemplates()
	{
		List<BeanModel> sMails = grid.getSelectionModel().getSelectedItems();
		if(sMails.size() == 0)
			return;
		if(!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
        	return;
        
		ArrayList<Long> ticketTemplates = new ArrayList<Long>();
		for(BeanModel m : sMails)
		{
			ModelTicketTemplate template = (ModelTicketTemplate)m.getBean();
			ticketTemplates.add(template.getTicketTemplate().getID());
		}
	     ServiceProvider.getInstance().getUserService().deleteTicketTemplates(ticketTemplates, new AsyncCallback<String>() {
	 	    public void onSuccess(String result) 
	 	    {
	 	    	reloadTemplates();
	 	    }
	 	    public void onFailure(Throwable caught) {
	 	       AppGlobal.handleRequestException(caught);
	 	    }
	 	  });			
	}
}
