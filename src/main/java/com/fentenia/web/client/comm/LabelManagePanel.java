/*
 * Shows ticket labels in a grid you can sort by dragging, in the main area of a split panel, with
 * an AddLabelPanel in the secondary area. The grid is filled asynchronously from the label
 * service. Dropping a row saves the whole new order, and adding or deleting a label through the
 * side panel reloads the grid. Protected hooks run after a sort, add or delete succeeds, so
 * subclasses can react.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.extjs.gxt.ui.client.dnd.DND.Feedback;
import com.extjs.gxt.ui.client.dnd.GridDragSource;
import com.extjs.gxt.ui.client.dnd.GridDropTarget;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.DNDEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.Format;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketLabel;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicketLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LabelManagePanel  extends SplitPanel
{
	/**
	 * Its store holds BeanModels that wrap ModelTicketLabel, and the row order in the store is the
	 * display order that saveLabelOrder sends.
	 */
	private Grid<BeanModel> labelGrid;
	/**
	 * Assigned at the end of the constructor; the grid listeners read it only when their events
	 * fire, after that assignment.
	 */
	private AddLabelPanel _addLabelPanel;
	/**
	 * Maps each label ID to its 1-based position in the current store order and sends the whole
	 * map; for rows A, B, C the map is A→1, B→2, C→3. The pre-increment makes the first row 1, not
	 * 0. Positions are shorts, so after 32767 rows the next value becomes -32768.
	 */
	private void saveLabelOrder()
	{
		HashMap<Long,Short> labels = new HashMap<Long,Short>();
		int count = labelGrid.getStore().getCount();
		short display_order = 0;
		for(int i = 0;i < count;i++)
		{
			BeanModel r = labelGrid.getStore().getAt(i);
			ModelTicketLabel label = (ModelTicketLabel)r.getBean();
			Long labelID = label.getTicketLabel().getID();
			labels.put(labelID, ++display_order);
		}
	     ServiceProvider.getInstance().getLabelService().sortLabels(labels, new AsyncCallback<String>() {
	    	
	    	 public void onFailure(Throwable caught) {
    			AppGlobal.handleRequestException(caught);
	         }

	         public void onSuccess(String result) {
	        	// Runs only after the server accepts the order; the grid is not reloaded because
	        	// it already shows the dropped order.
	        	sortLabelsCallback();
	         }

	     });		
	}
	
	/**
	 * Empty hook for subclasses, called after a successful sort.
	 */
	protected void sortLabelsCallback() {
	}

	/**
	 * Empties the store at once and refills it when the label list arrives, so the grid is blank
	 * while the request is pending; a null or empty reply leaves it empty.
	 */
	private void loadLabels()
	{
		labelGrid.getStore().removeAll();
	     ServiceProvider.getInstance().getLabelService().getLabels(new AsyncCallback<ArrayList<TicketLabel>>() {
	 	    
	 	    public void onFailure(Throwable caught) {
	 		   AppGlobal.handleRequestException(caught);
	 	    }

	 	    public void onSuccess(ArrayList<TicketLabel> labels) {
				if(null != labels && labels.size() > 0)
		        {
					BeanModelReader reader = new BeanModelReader();
		   	        List<ModelTicketLabel> labelModels = new ArrayList<ModelTicketLabel>();
		        	for(TicketLabel label : labels)
		        	{
		        		ModelTicketLabel tl = new ModelTicketLabel();
		        		tl.setTicketLabel(label);
		        		labelModels.add(tl);
		        	}
	   	            // BeanModelReader wraps each ModelTicketLabel in a BeanModel, so the renderers
	   	            // can get the bean back with getBean.
	   	            ListLoadResult mailSettingsResult = reader.read(null, labelModels);
	   	            labelGrid.getStore().add(mailSettingsResult.getData());
		        }
	 	    }

	 	});				
	}
	public LabelManagePanel()
    {
		setSecondarySize(240);
		
		setStyleAttribute("background-color", "white");
		setStyleAttribute("margin", "1px");
		
		ListStore<BeanModel> store = new ListStore<BeanModel>();
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
        
		RowNumberer rowNumberer = new RowNumberer();
		columns.add(rowNumberer);
		
		ColumnConfig column = new ColumnConfig("icon", "", 26);  
		column.setRenderer(new GridCellRenderer<BeanModel>() {
	        
	        public String render(BeanModel model, String property, ColumnData config, int rowIndex,
		            int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid) {
	          return "<img src='../img/app/icon_label.gif'></img>";
	        }
		}); 
		columns.add(column);  
		
		column = new ColumnConfig("name", AppGlobal.getAppConstants().name(), 200);  
		column.setRenderer(new GridCellRenderer<BeanModel>() {
	        
	        public String render(BeanModel model, String property, ColumnData config, int rowIndex,
		            int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid) {
	          ModelTicketLabel mail = (ModelTicketLabel) model.getBean();
	          // Encoded because label names are user text placed into the cell's HTML.
	          return Format.htmlEncode(mail.getName());
	        }
		}); 
		columns.add(column);  

		column = new ColumnConfig("action", "", 60);  
		column.setRenderer(new GridCellRenderer<BeanModel>() {
	        
	        public String render(BeanModel model, String property, ColumnData config, int rowIndex,
		            int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid) {
	        	ModelTicketLabel label = (ModelTicketLabel) model.getBean();
	        	StringBuffer html = new StringBuffer();
	        	// Each icon's element id carries the label's ID, e.g. editLabel.42, so a click on
	        	// it can be matched to its row.
	        	html.append("<span class='icon-label' id='editLabel.").append(label.getID()).append("'>")
	        		.append("<span class='icon icon-edit icon-inline' title='").append(AppGlobal.getAppConstants().editLabel()).append("'></span>")
	        		.append("</span>&nbsp;") ;
	        	html.append("<span class='icon-label' id='deleteLabel.").append(label.getID()).append("'>")
	        		.append("<span class='icon icon-delete icon-inline' title='").append(AppGlobal.getAppConstants().deleteLabel()).append("'></span>")
	        		.append("</span>") ;
	        	return html.toString() ;
	        }
		});
		columns.add(column);  
		ColumnModel cm = new ColumnModel(columns);

		labelGrid = new Grid<BeanModel>(store, cm);
		// RowNumberer is both a column and a grid plugin, so it is registered both ways.
		labelGrid.addPlugin(rowNumberer);
		labelGrid.setHideHeaders(true);
		labelGrid.setBorders(false);
		labelGrid.setLoadMask(true);
		labelGrid.setAutoExpandColumn("name");
		labelGrid.setStripeRows(true);
		setMainWidget(labelGrid);
		// The grid is both drag source and drop target, and self-drops are allowed, so rows can be
		// moved within this grid.
		new GridDragSource(labelGrid);
		// rows are reordered by drag and drop; the new order is saved after each drop
		GridDropTarget target = new GridDropTarget(labelGrid) {
		      protected void onDragDrop(DNDEvent e) {
			        // super moves the rows first, so saveLabelOrder reads the store in its new
			        // order.
			        super.onDragDrop(e);				
					saveLabelOrder() ;
			      }
		    };
		target.setAllowSelfAsSource(true);
		target.setFeedback(Feedback.INSERT);
		
		// Clicking any row cancels an edit in progress in the side panel.
		labelGrid.addListener(Events.RowMouseDown , new Listener<BaseEvent>() {
			public void handleEvent(BaseEvent be) {
				_addLabelPanel.cancelModify();
			}
		});

		// Keeps the side panel's text box width in step with grid resizes.
		labelGrid.addListener(Events.Resize , new Listener<BaseEvent>() {
			public void handleEvent(BaseEvent be) {
				_addLabelPanel.setTextBoxWidth();
			}
		});
		
		loadLabels();

		// Add and delete actions from the side panel are routed back to this panel's own methods.
		_addLabelPanel = new AddLabelPanel()
		{
			protected void addLabelCallback(TicketLabel label) {
				LabelManagePanel.this.addLabelCallback(label);
				
			};
			
			public void delteLabel(TicketLabel label) {
				LabelManagePanel.this.confirmDeleteLabel(label);
			};
		};
		_addLabelPanel.setBorders(false);
		_addLabelPanel.setBodyBorder(false);
		setSecondaryWidget(_addLabelPanel);
    }
	
	/**
	 * Sets the main tabs' "labels" data to "false", then reloads the grid so it shows the new
	 * label.
	 */
	protected void addLabelCallback(TicketLabel label) 
	{
		HelpDesk.getMainPanel().getMainTabs().setData("labels", "false");
		loadLabels();
	}

	/**
	 * Does nothing unless the user confirms; after a successful delete, deleteLabelCallback
	 * refreshes the grid.
	 */
	private void confirmDeleteLabel(TicketLabel label)
	{
		if(!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
			return;
		ServiceProvider.getInstance().getLabelService().deleteLabel(label, new AsyncCallback<Integer>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(Integer result) {
				deleteLabelCallback();
			}
		});			
	}

	/**
	 * Same steps as after adding, plus it cancels any edit in progress in the side panel.
	 */
	protected void deleteLabelCallback()
	{
		HelpDesk.getMainPanel().getMainTabs().setData("labels", "false");
		_addLabelPanel.cancelModify();
		loadLabels();

	}
}
