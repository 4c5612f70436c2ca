/*
 * Builds a small page with a symbol box, a button, a price table and two labels, then asks the
 * price service at load. Each ask clears the error label and sends the symbols. A success refills
 * the table through show, which also sends the first price to GwtGsonService as JSON and parses
 * that text back. A failure only writes to the error label.
 */
package com.google.gwt.sample.stockwatcher.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gson.shared.GwtGsonService;
import com.google.gwt.gson.shared.GwtGsonServiceAsync;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.sample.stockwatcher.client.api.StockPrice;
import com.google.gwt.sample.stockwatcher.client.api.StockPriceService;
import com.google.gwt.sample.stockwatcher.client.api.StockPriceServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * The example of StockPriceService and GwtGsonService: asks for the prices of the symbols typed
 * (at start "ABC XYZ", then the delisted "OLD"), shows them or the service's error, and sends the
 * first price through GwtGsonService to JSON and back.
 */
public class StockWatcher implements EntryPoint
{
	/**
	 * GWT.create gives the client proxies for the two services; each call returns at once and
	 * answers later through its callback.
	 */
	private final StockPriceServiceAsync stockPrices = GWT.create(StockPriceService.class);
	private final GwtGsonServiceAsync gson = GWT.create(GwtGsonService.class);
	private final FlexTable table = new FlexTable();
	private final Label error = new Label();
	private final Label json = new Label();

	public void onModuleLoad()
	{
		final TextBox symbols = new TextBox();
		symbols.setText("ABC XYZ");
		HorizontalPanel row = new HorizontalPanel();
		row.add(symbols);
		row.add(new Button("Get prices", new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				ask(symbols.getText());
			}
		}));
		VerticalPanel panel = new VerticalPanel();
		panel.add(new Label("Stock prices"));
		panel.add(row);
		panel.add(table);
		panel.add(error);
		panel.add(json);
		RootPanel.get().add(panel);
		// Both requests go out without waiting, so their answers may arrive in either order; a
		// failure leaves the table of an earlier success in place.
		ask("ABC XYZ");
		ask("OLD");
	}

	private void ask(String symbols)
	{
		error.setText("");
		// Trimming first keeps a leading space from giving an empty first symbol: " abc  xyz"
		// becomes ["ABC", "XYZ"], and an empty box sends [""].
		stockPrices.getPrices(symbols.trim().toUpperCase().split("\\s+"), new AsyncCallback<StockPrice[]>()
		{
			public void onFailure(Throwable caught)
			{
				// For a delisted symbol the message is the exception's, e.g. "Company 'OLD' was
				// delisted".
				error.setText("Error: " + caught.getMessage());
			}

			public void onSuccess(StockPrice[] result)
			{
				show(result);
			}
		});
	}

	private void show(StockPrice[] prices)
	{
		// 1234.5 gives "1,234.50"; with the second pattern 0.3 gives "+0.30" and -0.3 gives
		// "-0.30".
		NumberFormat format = NumberFormat.getFormat("#,##0.00");
		NumberFormat change = NumberFormat.getFormat("+#,##0.00;-#,##0.00");
		// Row 0 is the header, so price i goes in row i + 1; clearing first keeps rows of a longer
		// earlier answer from staying.
		table.removeAllRows();
		table.setText(0, 0, "Symbol");
		table.setText(0, 1, "Price");
		table.setText(0, 2, "Change");
		for (int i = 0; i < prices.length; i++)
		{
			table.setText(i + 1, 0, prices[i].getSymbol());
			table.setText(i + 1, 1, format.format(prices[i].getPrice()));
			table.setText(i + 1, 2, change.format(prices[i].getChange()));
		}
		gson.toJson(prices[0], new AsyncCallback<String>()
		{
			public void onFailure(Throwable caught)
			{
				json.setText("Error: " + caught.getMessage());
			}

			public void onSuccess(final String text)
			{
				json.setText("As JSON: " + text);
				// The empty StockPrice only tells the server which class to read the JSON as; its
				// own fields are not used.
				gson.fromJson(text, new StockPrice(), new AsyncCallback<IsSerializable>()
				{
					public void onFailure(Throwable caught)
					{
						json.setText("Error: " + caught.getMessage());
					}

					public void onSuccess(IsSerializable result)
					{
						// The cast holds because the server builds the result as the class of the
						// object passed in.
						StockPrice read = (StockPrice) result;
						json.setText("As JSON: " + text + ", read back: " + read.getSymbol() + " " + read.getPrice());
					}
				});
			}
		});
	}
}
