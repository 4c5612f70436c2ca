/*
 * Builds a 3D pie chart of one integer measure per resource and adds it to a given panel when run.
 * The constructor only stores the panel, title, measure list and threshold. run then builds the
 * data table and chart options from that same list, so table row i and slice colour i both come
 * from list entry i. Selecting a slice shows a small shared popup whose button opens the measure
 * popup for the selected row's resource and metric.
 */
package pribevio.page.client;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.Selection;
import com.google.gwt.visualization.client.events.SelectHandler;
import com.google.gwt.visualization.client.visualizations.PieChart;

import java.util.ArrayList;
import java.util.List;

import org.sonar.gwt.Links;

/**
 * Nothing is built until run is called, and each call adds another chart to the panel.
 */
public class pieChart implements Runnable{
	 
		private VerticalPanel panel;
		private DecoratedPopupPanel simplePopup;
		private String title;
		private List<RMeasure> list;
		private  int threshold;
		
		public pieChart(VerticalPanel panel, String title, List<RMeasure> list, int threshold){
			this.panel = panel;
			// Created with autoHide true, so a click outside hides it; this one instance is reused
			// for every selection.
			this.simplePopup = new DecoratedPopupPanel(true);
			this.simplePopup.setWidth("150px");
			this.title=title;
			this.list=list;
			this.threshold=threshold;
		}
		
		private PieChart.Options createOptions() {
		    ArrayList<String> colors=new ArrayList<String>();
		  
	        // One colour per list entry, in list order, so the colour array lines up with the
	        // table rows from createTable.
	        for (int i=0;i<this.list.size();i++){	  
	        	colors.add(this.getColor(i));
	        }
	        String result[]=new String[colors.size()];
	        for (int i=0;i<colors.size();i++){
	        	result[i]=colors.get(i);
	        }		    
	        PieChart.Options options = PieChart.Options.create();
	        options.setTitleColor("black");
	        options.setTitle(title);
	        options.setWidth(450);
	        options.setHeight(240);
	        options.set3D(true);
	        options.setColors(result);
	        options.setBorderColor("#DDDDDD");	    
	        return options;
	    }
		
		/**
		 * With threshold 100, orange is 75.0, so a value of 75 gives blue, 90 gives yellow and 101
		 * gives red; a threshold of 0 makes every slice blue.
		 */
		private String getColor(int i){
			String result=null;
			int value=list.get(i).getMeasure().getIntValue();
			// up to 75% of the threshold (or no threshold) --> acceptable
			// up to the threshold --> warning
			// above the threshold --> alert
			double orange=0.75*this.threshold;
			int red=threshold;
			if (value<=(orange) || (red==0)){
				result="#99CCEE";
			}else if ((orange<value)&&(value<=red)){
				result="#FFFF00";
				}else if (value>red){
					result="#FF0000";
					}
			return result;
		}
 
		private AbstractDataTable createTable() {
	        DataTable data = DataTable.create();
	        data.addColumn(AbstractDataTable.ColumnType.STRING, "Class");
	        data.addColumn(AbstractDataTable.ColumnType.NUMBER, "Result");
	        // Rows are allocated first so setValue can fill them by index.
	        data.addRows(this.list.size());
	        for (int i=0; i<this.list.size();i++){
		        data.setValue(i, 0, this.list.get(i).getResource().getName());
		        data.setValue(i, 1, this.list.get(i).getMeasure().getIntValue());
	        }	      
	        return data;
	    }
		
	  private SelectHandler createSelectHandler(final PieChart chart) {
		    return new SelectHandler() {
		      @Override
		      public void onSelect(SelectEvent event) {
		        int res=0;
		        
		        // May be multiple selections; the last one wins.
		        JsArray<Selection> selections = chart.getSelections();
		        // Returns without touching the popup when the selection was cleared.
		        if (selections.length() == 0) {
		          return;
		        }

		        // Only the last selection's row survives in res, and it indexes list directly
		        // because table rows follow list order.
		        for (int i = 0; i < selections.length(); i++) {
		          Selection selection = selections.get(i);
		          int row = selection.getRow();
		          res=row;
		        }
		        // The popup sits at fixed pixel offsets from the chart's top-left corner.
		        int left=chart.getAbsoluteLeft()+40;
		        int top=chart.getAbsoluteTop()+210;
		        final int res2=res;
		        Button normalButton = new Button(I18nConstants.INSTANCE.moreDetails(), new ClickHandler() {
					public void onClick(ClickEvent event) {
						Links.openMeasurePopup(list.get(res2).getResource().getKey(),list.get(res2).getMeasure().getMetricKey());
					}
				});
		        // Clearing first drops the button left by an earlier selection, since the popup is
		        // shared.
		        simplePopup.clear();
		        simplePopup.setSize("10px", "10px");
		        simplePopup.setPopupPosition(left,top);       		        
		        simplePopup.add(normalButton);		       
		        simplePopup.show();
		      }
		    };
		  }

		@Override
		public void run() {
			// The select handler is given the chart itself because it reads the current selections
			// from it.
			PieChart pie = new PieChart(createTable(), createOptions());				
			pie.addSelectHandler(createSelectHandler(pie));			 
			this.panel.add(pie);	
		}
}
