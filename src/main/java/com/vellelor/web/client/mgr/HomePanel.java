/*
 * Builds the manager home page, with customer, ticket and user counts on the left and
 * announcements on the right. Each side sets a loading style, calls the home service
 * asynchronously, and on success clears the style and renders the data, while on failure it shows
 * the error's text instead. The summary is assembled as HTML strings by buildItemHtml and placed
 * in two titled panels, and _hostEdition decides whether the per-plan customer counts are shown.
 */
package com.vellelor.web.client.mgr;

import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.vellelor.web.client.VelleLor;
import com.vellelor.web.client.ServiceProvider;
import com.vellelor.web.client.common.HomePanelBase;
import com.vellelor.web.shared.Announcement;
import com.vellelor.web.shared.HomeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomePanel extends HomePanelBase {

    public HomePanel(boolean isShowLable, boolean isCNN, HomeConfig hc) {
        super(isShowLable, isCNN, hc);
    }

    @Override
    public void buildSummary(final LayoutContainer left) {
        left.addStyleName("summary-panel-loading");
        ServiceProvider.getInstance().getHomeService().getSummary(new AsyncCallback<HashMap<String, String>>() {
            @Override
            public void onFailure(Throwable caught) {
                left.removeStyleName("summary-panel-loading");
                left.add(new Html("<div>" + caught + "</div>"));
            }

            @Override
            public void onSuccess(HashMap<String, String> result) {
                left.removeStyleName("summary-panel-loading");
                buildSummaryPanels(left, result);
            }
        });
    }
    
    @Override
    public void buildAnnouncement(final LayoutContainer right) {
        right.addStyleName("news-panel-loading");
        HashMap<String, String> map = VelleLor.prepareRequestParameters();
        ServiceProvider.getInstance().getHomeService().getNews(map, new AsyncCallback<ArrayList<Announcement>>() {
            @Override
            public void onFailure(Throwable caught) {
                right.removeStyleName("news-panel-loading");
                right.add(new Html("<div>" + caught + "</div>"));
            }

            @Override
            public void onSuccess(ArrayList<Announcement> result) {
                right.removeStyleName("news-panel-loading");
                // Unlike the public page, no FAQ load follows the news here.
                buildNewsPanel(right, result);
            }
        });
    }

    /**
     * Each value is concatenated straight into the HTML, so a key missing from the map shows up as
     * the text "null".
     */
    private void buildSummaryPanels(final LayoutContainer left, Map<String, String> result) {
        if (result == null) {
            return;
        }

        String info = "";
        info += "<div class=\"summary-body\">";
        info += "<div class=\"row\">";
        // Build customer total item.
        info += buildItemHtml("<span>" + result.get("totalCustomer") + "</span>", CONSTANTS.total(), "item-total item-first");
        // Outside the hosted edition, only the total customer count is shown.
        if (_hostEdition) {
            // The hosted edition also shows free/professional/enterprise/trial
            // customer counts.
            info += buildItemHtml("<span>" + result.get("freeCustomer") + "</span>", CONSTANTS.free(), "item-free");
            info += buildItemHtml("<span>" + result.get("professionalCustomer") + "</span>", CONSTANTS.professional(),
                    "item-professional");
            info += buildItemHtml("<span>" + result.get("enterpriseCustomer") + "</span>", CONSTANTS.enterprise(),
                    "item-enterprise");
            info += buildItemHtml("<span>" + result.get("enterpriseTrialCustomer") + "</span>",
                    CONSTANTS.enterpriseTrial(), "item-enterprise-trail");
        }
        info += "<div class=\"clear\"></div>";
        info += "</div>";
        ContentPanel cp = new ContentPanel();
        cp.setHeadingHtml("Customer");
        cp.setStyleName("summary-content-panel");
        cp.add(new Html(info));
        // Indexes 0 and 1 place the two summary panels above anything already in the left column,
        // keeping Customer first and Ticket & User second.
        left.insert(cp, 0);

        info = "";
        info += "<div class=\"summary-body\">";
        info += "<div class=\"row\">";
        // Build ticket total item.
        info += buildItemHtml("<span>" + result.get("totalTicket") + "</span>", CONSTANTS.ticket(),
                "item-total item-first");
        // Build user total item.
        info += buildItemHtml("<span>" + result.get("totalUser") + "</span>", CONSTANTS.user(), "item-total");
        info += "<div class=\"clear\"></div>";
        info += "</div>";
        ContentPanel cp2 = new ContentPanel();
        cp2.setHeadingHtml("Ticket & User");
        cp2.setStyleName("summary-content-panel");
        cp2.add(new Html(info));
        left.insert(cp2, 1);
    }

    /**
     * For example, value "<span>5</span>", text "Total" and css "item-total" give <div class="item
     * item-total"><div class="item-num"><span>5</span></div><div
     * class="item-text">Total</div></div>, and a null css leaves just class="item".
     */
    private String buildItemHtml(String value, String text, String cssName) {
        String info = "";
        info += "<div class=\"item" + (cssName == null ? "" : " " + cssName) + "\">";
        info += "<div class=\"item-num\">" + value + "</div>";
        info += "<div class=\"item-text\">" + text + "</div>";
        info += "</div>";
        return info;
    }
}
