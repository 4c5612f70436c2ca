/*
 * Shows a customer's order history as a heading with the account's date range above a paged grid
 * of orders. The heading is built once from the customer's creation time and deadline. The grid
 * pulls pages of orders through an RPC proxy, wraps each order bean in a model and renders the
 * invoice and subscription columns as download links. Nothing is fetched until load is called,
 * which asks the paging toolbar for the first page.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.AccountOrder;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillingInfoPanel extends VerticalPanel
{
	/**
	 * Bound to the grid's loader in createOrderPanel; load uses it to trigger the first fetch.
	 */
	private PagingToolBar pagingToolBar;
	public BillingInfoPanel(Customer current)
	{
		this.setSpacing(10);
		// The start date falls back to " - " when there is no customer or no creation time, while
		// the end date stays null unless a deadline exists.
		String dateStart = " - ";
		String dateEnd = null;
		if(current != null)
		{
			Date createTime = current.getCreateTime();
			if(createTime != null)
			{
				dateStart = AppGlobal.formatDate(createTime, DateFormat.YMD);
			}
			Date deadLine = current.getDeadLine();
			if(deadLine != null)
			{
				dateEnd = AppGlobal.formatDate(deadLine, DateFormat.YMD);
			}
		}
		String msg = "<div>Orders from <span style='color: blue; font-weight: bold;'>" + dateStart + "</span> ";
		// The end date and the note about ordering are added only when a deadline exists, e.g.
		// "Orders from <start> to <end> (Latest order is shown first)"; otherwise the text stops
		// after the start date.
		if(dateEnd != null){
			msg += "to <span style='color: blue; font-weight: bold;'>" + dateEnd + "</span></div> (Latest order is shown first)";
		}
		Html html = new Html(msg);
		add(html);
		ContentPanel panel = createOrderPanel();
		add(panel);
	}
	
	private ContentPanel createOrderPanel(){
		List<ColumnConfig> cfgs = new ArrayList<ColumnConfig>();
		ColumnConfig date = new ColumnConfig("date", "Date", 80);
		// Dates in this column use the same year-month-day format as the heading.
		date.setDateTimeFormat(AppGlobal.getDateTimeFormat(DateFormat.YMD));
		cfgs.add(date);
		
		ColumnConfig orderID = new ColumnConfig("orderID", "Order ID", 120);
		cfgs.add(orderID);
		
		ColumnConfig invoiceUrl = new ColumnConfig("invoiceUrl", "Invoice", 130);
		// Turns the order's invoice URL into a link that opens in a window named '_new' and shows
		// the text "Download".
		invoiceUrl.setRenderer(new GridCellRenderer<BeanModel>() {
			public Object render(BeanModel model, String property, ColumnData config, int rowIndex,
					int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid) {
				AccountOrder order = model.getBean();
				String url = order.getInvoiceUrl();
				String value = "<div style='width: 100px; cursor: pointer; color: blue; text-decoration: underline;'>Download</div>";
				// Any URL that contains "http" anywhere is used as it is; for example
				// "invoices/7.pdf" becomes the host page base URL followed by "invoices/7.pdf".
				int pos = url.indexOf("http");
				// relative links are resolved against the host page
				if(pos == -1){
					url = GWT.getHostPageBaseURL() + url;
				}
				StringBuilder sb = new StringBuilder();
				sb.append("<a target='_new' href='" + url + "'>");
				sb.append(value);
				sb.append("</a>");
				return sb.toString();
			}
		});
		cfgs.add(invoiceUrl);
		
		ColumnConfig subscriptionURL = new ColumnConfig("subscriptionURL", "Subscription URL", 130);
		// Renders the subscription URL the same way as the invoice column, including the host page
		// prefix for URLs without "http".
		subscriptionURL.setRenderer(new GridCellRenderer<BeanModel>() {
			public Object render(BeanModel model, String property, ColumnData config, int rowIndex,
					int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid) {
				AccountOrder order = model.getBean();
				String url = order.getSubscriptionURL();
				String value = "<div style='width: 100px; cursor: pointer; color: blue; text-decoration: underline;'>Download</div>";
				int pos = url.indexOf("http");
				// relative links are resolved against the host page
				if(pos == -1){
					url = GWT.getHostPageBaseURL() + url;
				}
				StringBuilder sb = new StringBuilder();
				sb.append("<a target='_new' href='" + url + "'>");
				sb.append(value);
				sb.append("</a>");
				return sb.toString();
			}
		});
		cfgs.add(subscriptionURL);
		
		ColumnConfig edition = new ColumnConfig("edition", "Edition", 100);
		cfgs.add(edition);
		
		ColumnConfig agents = new ColumnConfig("agents", "Agents", 50);
		cfgs.add(agents);
	
		
		ColumnModel cm = new ColumnModel(cfgs);
		
		RpcProxy<PagingLoadResult<AccountOrder>> proxy = new RpcProxy<PagingLoadResult<AccountOrder>>()    
		{      
			// The load config from the paging loader is passed on to the preference service as a
			// BasePagingLoadConfig, so it carries the offset and page size that the toolbar chose.
			protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<AccountOrder>> callback)     
			{
				PagingLoadConfig plc = (PagingLoadConfig) loadConfig;
				
				ServiceProvider.getInstance().getPrefService().getAccountOrders((BasePagingLoadConfig) plc, callback);
			}
		}; 
		// The BeanModelReader wraps each AccountOrder in a BeanModel, which is why the renderers
		// can call getBean to reach the order.
		BasePagingLoader<PagingLoadResult<BeanModel>> loader = new BasePagingLoader(proxy, new BeanModelReader());
		
		ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
		
		final Grid<BeanModel> grid = new Grid<BeanModel>(store, cm);
		grid.setStripeRows(true);
		grid.setLoadMask(true);
		grid.getView().setEmptyText("No Order.");
		
		// Pages hold 20 orders; binding the toolbar to the loader lets its buttons drive the
		// loader's offset.
		pagingToolBar = new PagingToolBar(20);  
		pagingToolBar.bind(loader);
		UIUtils.setRefreshButtonText(pagingToolBar);

	
		ContentPanel panel = new ContentPanel();
		panel.setHeaderVisible(false);
		// The fixed height with a fit layout makes the grid fill the panel and scroll inside it.
		panel.setHeight(370);
		panel.setLayout(new FitLayout());
		panel.add(grid);

		panel.setBottomComponent(pagingToolBar);
		

		return panel;
	}
	
	/**
	 * Fetches the first page; the grid stays empty until this is called.
	 */
	public void load(){
		pagingToolBar.first();
	}
}
