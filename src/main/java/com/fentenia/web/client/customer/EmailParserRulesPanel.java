/*
 * Shows email parser ticket rules in a paged grid with checkbox selection, per-row edit and delete
 * icons, and a toolbar to add rules or remove the selected ones. An RPC proxy feeds a paging
 * loader, which fills the grid's store; the paging toolbar is bound to the same loader. Every
 * successful save or delete ends with a refresh of the paging toolbar, which reloads the current
 * page. Adding and editing share one dialog built by showRuleDialog; editing first fetches the
 * full rule from the server.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.CheckColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.RuleBase;
import com.fentenia.data.TicketRule;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;
import com.fentenia.web.client.data.ModelTicketRule;

import java.util.ArrayList;
import java.util.List;

public class EmailParserRulesPanel extends ContentPanel {
   /**
    * Holds one BeanModel per row; each bean is the ticket rule for that row.
    */
   private Grid<BeanModel> _gridRules;
   /**
    * Bound to the loader, so calling refresh() after any change reloads the page currently shown.
    */
   private PagingToolBar _pagingToolBar;
   /**
    * Holds the dialog opened most recently; submitCallback closes whatever dialog this field
    * holds.
    */
   private ConfirmDialog confirmDialogNewTicketRule;
   
   public EmailParserRulesPanel() {
	  setHeaderVisible(false);
      setBorders(false);
      setBodyBorder(false);
      setLayout(new FitLayout());
      
      // Forwards each paging request from the loader to the ticket service and relays the result
      // or failure to the loader's callback.
      RpcProxy proxy = new RpcProxy() {
   	   public void load(Object loadConfig, final AsyncCallback callback) {
   		   ServiceProvider.getInstance().getTicketService().getTicketRules((PagingLoadConfig) loadConfig, (short) 4, new AsyncCallback<PagingLoadResult<ModelTicketRule>>() {
   			   public void onFailure(Throwable e) {
   				   callback.onFailure(e);
   			   }

   			   public void onSuccess(PagingLoadResult<ModelTicketRule> result) {
   				   callback.onSuccess(result);
   			   }
   		   });
   	   }
      };
      
      BasePagingLoader loader = new BasePagingLoader(proxy, new BeanModelReader());     

      ListStore<BeanModel> store = new ListStore<BeanModel>(loader); 

      // The page size of 20 must match loader.setLimit below, or the toolbar's page count and the
      // rows fetched disagree.
      _pagingToolBar = new PagingToolBar(20);
      _pagingToolBar.bind(loader);
      UIUtils.setRefreshButtonText(_pagingToolBar);
      

      loader.setLimit(20);
      // The request is asynchronous, so rows reach the store after the grid below has been built.
      loader.load();

      List<ColumnConfig> configs = new ArrayList<ColumnConfig>();       
      // Serves both as the first column and, further down, as the grid's selection model and
      // plugin; the checkbox column needs both roles to work.
      CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
      configs.add(sm.getColumn());
      
      ColumnConfig column = new ColumnConfig("name", AppGlobal.getAppConstants().name(), 160);
      configs.add(column);
      
      column = new ColumnConfig("description", AppGlobal.getAppConstants().labelDescription(), 300);
      configs.add(column);
      
      CheckColumnConfig colEnabled = new CheckColumnConfig("enabled", AppGlobal.getAppConstants().enabled(), 55);
      configs.add(colEnabled);
      
      // The edit action reloads the rule by ID through fetchRule instead of opening the row bean,
      // so the dialog gets the server's full rule.
      RowAction raEdit = new RowAction("./img/hd/icon_edit.gif") {
         @Override
         public void onClick(GridEvent ge) {
        	 BeanModel model = (BeanModel)ge.getGrid().getStore().getAt(ge.getRowIndex());
        	 TicketRule ticketRule = (TicketRule)model.getBean();
        	 fetchRule(ticketRule);
         }
      };
      configs.add(raEdit);

      RowAction raDelete = new RowAction("./img/hd/icon_delete.gif") {
         @Override
         public void onClick(GridEvent ge) {
        	 BeanModel model = (BeanModel)ge.getGrid().getStore().getAt(ge.getRowIndex());
             TicketRule ticketRule = (TicketRule)model.getBean();
             deleteRule(ticketRule);
         }
      };
      configs.add(raDelete);

      ColumnModel columnModel = new ColumnModel(configs);

      _gridRules = new Grid<BeanModel>(store, columnModel);
      _gridRules.setSelectionModel(sm);
      _gridRules.addPlugin(sm);
      // Row actions get their clicks only when they are registered as grid plugins.
      _gridRules.addPlugin(raEdit);
      _gridRules.addPlugin(raDelete);
      
      // The description column takes whatever width the other columns leave.
      _gridRules.setAutoExpandColumn("description");  
      _gridRules.setLoadMask(true);    
       
      add(_gridRules);      
      setBottomComponent(_pagingToolBar);
            
      
      ToolBar toolbar = new ToolBar();
      Button button = new Button(AppGlobal.getAppConstants().txtAdd(), new SelectionListener() {
         public void componentSelected(ComponentEvent ce) {
            showRuleDialog(null);
         }
      });
      button.setIconStyle("icon-btn-add");
      toolbar.add(button);
      toolbar.add(new SeparatorToolItem());
            
      button = new Button(AppGlobal.getAppConstants().txtRemove(), new SelectionListener() {
          public void componentSelected(ComponentEvent ce) {
             deleteSelectedRules();
          }
       });
      button.setIconStyle("icon-btn-remove");
      toolbar.add(button);
      
      setTopComponent(toolbar);      
   }
   
   /**
    * Does nothing when no row is selected. Otherwise it asks once for confirmation and sends every
    * selected ID in a single call; for example, three checked rows make a three-element array.
    */
   private void deleteSelectedRules() {
      List<BeanModel> models = _gridRules.getSelectionModel().getSelectedItems();
      if (models == null || models.size() == 0)
         return;
      
      if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
         return;
      }
      
      long[] ids = new long[models.size()];
      int count = models.size();
      for (int i = 0; i < count; ++i) {
    	 ModelTicketRule rule = models.get(i).getBean();
    	 ids[i] = rule.getID();
      }    
      
      ServiceProvider.getInstance().getTicketService().deleteTicketRules(ids, new AsyncCallback<String>() {
         public void onFailure(Throwable e) {
            AppGlobal.handleRequestException(e);
         }

         public void onSuccess(String result) {
            // The table reloads only on success; on failure the rows stay as they were.
            _pagingToolBar.refresh();
         }
      });            
   }
   
   /**
    * Asks the server for the current rule by its ID, then opens the editor with the result; a null
    * result opens nothing.
    */
   private void fetchRule(TicketRule ticketRule) {
	  if (ticketRule == null) return; 
      ServiceProvider.getInstance().getTicketService().getTicketRule(ticketRule.getID(), new AsyncCallback<RuleBase>() {
         public void onFailure(Throwable e) {
            AppGlobal.handleRequestException(e);
         }

         public void onSuccess(RuleBase result) {
        	if (result != null) {
        	   showRuleDialog((TicketRule) result);
        	}
         }
      });            
   }
   
   private void showRuleDialog(TicketRule ticketRule) {
	   // Each call replaces the field, so the editor's callback closes the newest dialog. The
	   // dialog stays open until save() has sent a valid rule, and closes once it is stored.
	   final EmailParserRuleCtrlPanel content = new EmailParserRuleCtrlPanel(ticketRule) {
		   public void submitCallback(TicketRule rule) {
			   EmailParserRulesPanel.this.confirmDialogNewTicketRule.hide();
			   _pagingToolBar.refresh();
		   }
	   };
	   EmailParserRulesPanel.this.confirmDialogNewTicketRule = new ConfirmDialog(content, true) {
		   protected void doOk() {
			   content.save();
		   }
	   };
	   
	   // A null rule means a new rule, so the heading chosen here separates creating from editing.
	   if (ticketRule == null) {
         this.confirmDialogNewTicketRule.setHeading(AppGlobal.getAppConstants().createEmailParser());
	   } else {
         this.confirmDialogNewTicketRule.setHeading(AppGlobal.getAppConstants().editEmailParser());
	   }
       // Auto-sizing is switched off and a fit layout is set so that the editor fills the fixed
       // 850 by 600 dialog.
       this.confirmDialogNewTicketRule.setAutoSize(false);
       this.confirmDialogNewTicketRule.setLayout(new FitLayout());
       this.confirmDialogNewTicketRule.setWidth(850);
       this.confirmDialogNewTicketRule.setHeight(600);
       this.confirmDialogNewTicketRule.show();  
   }
      
   /**
    * Rules with no ID or an ID of 0 or below are skipped before the user is asked anything. After
    * confirmation, one rule is deleted by ID and the page is refreshed.
    */
   private void deleteRule(TicketRule ticketRule) {
	  if (ticketRule == null || ticketRule.getID() <= 0)  return; 
	  
	   if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
	         return;
	   }
	   ServiceProvider.getInstance().getTicketService().deleteTicketRule(ticketRule.getID(), new AsyncCallback<String>() {
		   public void onFailure(Throwable e) {
  		       AppGlobal.handleRequestException(e);
	 	   }

	 	  public void onSuccess(String result) {
	 	     _pagingToolBar.refresh();
	 	  }
	   });
   }
}
