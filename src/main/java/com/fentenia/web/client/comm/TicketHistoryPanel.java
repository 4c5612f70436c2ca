/*
 * Shows a ticket's change history as a list of rows fetched asynchronously from the ticket
 * service. refreshContent bumps a request counter and asks for the history; only the callback
 * matching the latest counter calls renderHistory. renderHistory clears the panel and adds a bold
 * header row followed by one row per history entry. Each row shows date, operator and action, plus
 * a Show/Hide link that toggles a hidden block of that entry's detail items.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketHistory;
import com.fentenia.data.TicketHistoryItem;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicketHistory;
import com.fentenia.web.client.data.ModelTicketHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class TicketHistoryPanel extends LayoutContainer
{
  /**
   * Counts refresh requests; each callback captures its own value and is dropped if a newer
   * refresh has started since, so a slow earlier response cannot replace a newer one.
   */
  private int requestSeq;

  public TicketHistoryPanel()
  {
    setLayoutOnChange(true);
    setStyleName("ticket-history-panel");
    setScrollMode(Scroll.AUTOY);
  }

  public void refreshContent(Ticket ticket)
  {
    // Incremented even for a null ticket, so clearing the panel also discards any response still
    // in flight.
    final int seq = ++requestSeq;
    if (ticket == null)
    {
      removeAll();
      return;
    }
    
    ServiceProvider.getInstance().getTicketService().getTicketHistory(ticket,
        new AsyncCallback<ArrayList<TicketHistory>>()
        {
          public void onFailure(Throwable caught)
          {
            // Failures are reported whatever their sequence number; only successful responses are
            // checked against requestSeq.
            AppGlobal.handleRequestException(caught);
          }

          public void onSuccess(ArrayList<TicketHistory> histories)
          {
            if (seq != requestSeq)
              return;
            // A null list is treated as a failed fetch and raises an alert, while an empty list
            // renders an empty panel.
            if (histories != null)
              renderHistory(histories);
            else
            {
              AppGlobal.alert(AppGlobal.getAppConstants().getTicketHistoryFailed());
            }
          }
        });
  }

  private void renderHistory(List<TicketHistory> histories)
  {
    removeAll();
    // With no entries the panel stays empty, without even the header row.
    if (histories == null || histories.size() <= 0)
    {
      layout();
      return;
    }
    
    LayoutContainer item = createHeaderRow();
    add(item);

    for (int i = 0, n = histories.size(); i < n; i++)
    {
      TicketHistory history = histories.get(i);
      item = createHistoryRow(history);
      add(item);
    }
    
    layout();
  }
  
  private LayoutContainer createHeaderRow() {
    LayoutContainer container = new LayoutContainer();
    container.setStyleName("history-item");
    HorizontalPanel hp = new HorizontalPanel();
    hp.setTableWidth("90%");
    
    // Header cells use the same 200px left-aligned TableData as the history rows, so the columns
    // line up.
    TableData td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
    td.setWidth("200px");
    hp.add(new Html("Date"), td);
    
    td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
    td.setWidth("200px");
    hp.add(new Html("Operator"), td);
    td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
    td.setWidth("200px");
    hp.add(new Html("Action"), td);
    td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
    td.setWidth("200px");
    hp.add(new Html("More"), td);
    
    container.add(hp);
    container.setStyleAttribute("borderBottom", "1px solid rgb(225,225,225)");
    
    hp.setStyleAttribute("fontWeight", "bold");
    return container;
  }
  
  private LayoutContainer createHistoryRow(TicketHistory history) {
    final LayoutContainer container = new LayoutContainer();
    container.setStyleName("history-item");
    
    ModelTicketHistory model = new ModelTicketHistory();
    model.setTicketHistory(history);
    
    HorizontalPanel hp = new HorizontalPanel();
    hp.setTableWidth("90%");
    hp.setSpacing(2);
    
    Html html = new Html(AppGlobal.formatDate(history.getDate(), DateFormat.YMD_HM));
    TableData td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
    td.setWidth("200px");
    hp.add(html, td);
    
    html = new Html(model.getWho());
    td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
    td.setWidth("200px");
    hp.add(html, td);
    
    html = new Html(model.getAction());
    td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
    td.setWidth("200px");
    hp.add(html, td);
    
    td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
    td.setWidth("200px");
    // The link starts as Show because the detail block below is created hidden.
    final Anchor anchor = new Anchor("Show");
    hp.add(anchor, td);
    
    container.add(hp);
    
    // Detail items are joined into one HTML block, each escaped and wrapped in a div whose class
    // alternates, history-row-d for even positions from 0 and history-row-s for odd; items 0, 1, 2
    // get d, s, d.
    List<TicketHistoryItem> historyItems = history.getHistoryItems();
    if (historyItems != null && historyItems.size() > 0) {
      StringBuilder builder = new StringBuilder();
      int i = 0;
      for (TicketHistoryItem hi : historyItems) {
        ModelTicketHistoryItem mh = new ModelTicketHistoryItem();
        mh.setHistoryItem(hi);
        String clazz = ((i++) % 2) == 0 ? "history-row-d" : "history-row-s";
        builder.append("<div class=\"").append(clazz).append("\">");
        builder.append(AppGlobal.escapeHtml(mh.getHistory()));
        builder.append("</div>");
      }
      
      final LayoutContainer content = new LayoutContainer();
      html = new Html(builder.toString());
      content.add(html);
      container.add(content);
      
      content.setVisible(false);
      
      // toggle the detail rows of this history entry
      anchor.addClickHandler(new ClickHandler() {

        // Flips visibility, relabels the link from the new state, then re-lays out the row so its
        // height follows the shown or hidden block.
        public void onClick(ClickEvent clickEvent) {
          
          content.setVisible(!content.isVisible());
          anchor.setText(content.isVisible() ? "Hide" : "Show");
          container.layout();
          
        }
      });
    }
    
    return container;
  }

}
