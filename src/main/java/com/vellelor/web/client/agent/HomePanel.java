/*
 * Builds the agent's home page from three parts, a ticket summary, a news list and a service-info
 * box, each placed into a container that HomePanelBase supplies. Each builder asks ServiceProvider
 * for the shared home service, fires one asynchronous RPC and fills its container only inside the
 * callback, so the widgets appear after the method has already returned. The summary and news
 * builders mark their containers with a loading style before the call and remove it on both
 * success and failure. Shared labels come from CONSTANTS, and the link, item and news helpers come
 * from the base class.
 */
package com.vellelor.web.client.agent;

import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.vellelor.web.client.VelleLor;
import com.vellelor.web.client.VelleLorServiceAsync;
import com.vellelor.web.client.ServiceProvider;
import com.vellelor.web.client.common.HomePanelBase;
import com.vellelor.web.shared.Announcement;
import com.vellelor.web.shared.HomeConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home panel contains Summary Panel, News Panel, and Customer Info Panel.
 */
public class HomePanel extends HomePanelBase {
   
    /**
     * Construct HomePanel.
     * <p/>
     * @param summaryEnabled whether summary enabled
     * @param newsEnabled whether news enabled
     * @param hc the home configuration
     */
    public HomePanel(boolean summaryEnabled, boolean newsEnabled, HomeConfig hc) {
        // The two flags and the configuration are passed to HomePanelBase unchanged.
        super(summaryEnabled, newsEnabled, hc);
    }

    /**
     * Build summary UI.
     * <p/>
     * @param container the summary UI layout container
     */
    @Override
    public void buildSummary(final LayoutContainer container) {
        // This style is removed once the call completes, whether it succeeds or fails.
        container.addStyleName("summary-panel-loading");
        // The service comes from the shared ServiceProvider on every build rather than from a
        // field of this panel.
        VelleLorServiceAsync homeService = ServiceProvider.getInstance().getHomeService();
        homeService.getSummary(new AsyncCallback<HashMap<String, String>>() {

            public void onFailure(Throwable caught) {
                container.removeStyleName("summary-panel-loading");
                // A failed call leaves only this short text in the container, and nothing retries
                // the request.
                container.add(new Html("Unable to load summary."));
            }

            public void onSuccess(HashMap<String, String> result) {
                container.removeStyleName("summary-panel-loading");
                // A null map reaches buildSummaryContent, which then returns without adding
                // anything, so the container ends up empty but no longer marked as loading.
                buildSummaryContent(container, result);
            }
            
        });
    }

    /**
     * Build host edition UI.
     * <p/>
     * @param container the host edition UI layout container
     */
    @Override
    public void buildHostEdition(final LayoutContainer container) {
        // Unlike the other two builders, this path sets no loading style, and a failure leaves the
        // container blank.
        loadCustomerInfo(container);
    }

    /**
     * Build announcement UI.
     * <p/>
     * @param container the announcement UI layout container
     */
    @Override
    public void buildAnnouncement(final LayoutContainer container) {
        // As in buildSummary, this style is removed once the call completes.
        container.addStyleName("news-panel-loading"); 
        // The news request carries the parameters that VelleLor.prepareRequestParameters builds,
        // while the summary request sends none.
        HashMap<String, String> requestParams = VelleLor.prepareRequestParameters();
        VelleLorServiceAsync homeService = ServiceProvider.getInstance().getHomeService();
        homeService.getNews(requestParams, new AsyncCallback<ArrayList<Announcement>>() {

            public void onFailure(Throwable caught) {
                container.removeStyleName("news-panel-loading");
                container.add(new Html("Unable to load news."));
            }

            public void onSuccess(ArrayList<Announcement> result) {
                container.removeStyleName("news-panel-loading");
                // The result, possibly null, goes straight to buildNewsPanel in the base class
                // through buildNewsContent.
                buildNewsContent(container, result);
            }
            
        });
    }
    
    /**
     * Build the Summary content.
     * @param container the layout container.
     */
    private void buildSummaryContent(final LayoutContainer container, Map<String, String> counts) {
        // A null map adds no panels at all, so the container stays empty.
        if (counts == null) return;
        ContentPanel totalPnl = new ContentPanel();
        totalPnl.setCollapsible(true);
        totalPnl.setStyleName("summary-content-panel");
        totalPnl.setHeadingHtml(CONSTANTS.total());
        LayoutContainer summaryBody = new LayoutContainer();
        summaryBody.setStyleName("summary-body");
        LayoutContainer temp;
        
        FieldSet statsSetTotals = new FieldSet();
        statsSetTotals.setHeadingHtml(CONSTANTS.overview());
        temp = new LayoutContainer();
        temp.setStyleName("row");
        // Each item combines a count taken from the map with a scope, "all" or "today", and a
        // filter name passed to createLink, then adds a label and CSS classes; the first item of
        // every row also gets item-first.
        temp.add(createItem(createLink(counts.get("totalTicket"),"all","total"), CONSTANTS.total(), "item-total item-first"));
        temp.add(createItem(createLink(counts.get("overdueTicket"),"all","overdue"), CONSTANTS.overdue(), "item-overdue"));
        // createClear is appended after the items of every row.
        temp.add(createClear());
        statsSetTotals.add(temp);
        summaryBody.add(statsSetTotals);
        
        FieldSet statsPriority = new FieldSet();
        statsPriority.setHeadingHtml(CONSTANTS.priority());
        temp = new LayoutContainer();
        temp.setStyleName("row");
        temp.add(createItem(createLink(counts.get("lowTicket"),"all","low"), CONSTANTS.low(), "item-low item-first"));
        temp.add(createItem(createLink(counts.get("normalTicket"),"all","normal"), CONSTANTS.normal(), "item-normal"));
        temp.add(createItem(createLink(counts.get("highTicket"),"all","high"), CONSTANTS.high(), "item-high"));
        temp.add(createItem(createLink(counts.get("urgentTicket"),"all","urgent"), CONSTANTS.urgent(), "item-urgent"));
        temp.add(createClear());
        statsPriority.add(temp);
        summaryBody.add(statsPriority);
        
        FieldSet statsTicketStatus = new FieldSet();
        statsTicketStatus.setHeadingHtml(CONSTANTS.status());
        temp = new LayoutContainer();
        temp.setStyleName("row");
        temp.add(createItem(createLink(counts.get("openTicket"),"all","open"), CONSTANTS.open(), "item-open item-first"));
        temp.add(createItem(createLink(counts.get("pendingTicket"),"all","pending"), CONSTANTS.pending(), "item-normal"));
        temp.add(createItem(createLink(counts.get("solvedTicket"),"all","solved"), CONSTANTS.solved(), "item-solved"));
        temp.add(createItem(createLink(counts.get("closedTicket"),"all","closed"), CONSTANTS.closed(), "item-closed"));
        temp.add(createClear());
        statsTicketStatus.add(temp);
        summaryBody.add(statsTicketStatus);
        
        totalPnl.add(summaryBody);
        // Index 0 puts the total panel above anything already in the container, and the today
        // panel is then inserted at index 1, directly below it.
        container.insert(totalPnl, 0);
        
        // The panel collapses only when the value is exactly the string "0"; a null or any other
        // text leaves it expanded.
        if ("0".equals(counts.get("totalTicket"))){
            totalPnl.collapse(); // collapse total panel
        }
        
        ContentPanel todayPnl = new ContentPanel();
        todayPnl.setCollapsible(true);
        todayPnl.setStyleName("summary-content-panel");
        todayPnl.setHeadingHtml("Today");
        LayoutContainer todaySummaryBody = new LayoutContainer();
        todaySummaryBody.setStyleName("summary-body");
        
        FieldSet todayStatsSetTotals = new FieldSet();
        todayStatsSetTotals.setHeadingHtml(CONSTANTS.overview());
        temp = new LayoutContainer();
        temp.setStyleName("row");
        // The today panel uses the "today" scope in its links and reads its counts from the today*
        // keys of the same map.
        temp.add(createItem(createLink(counts.get("todayTicket"),"today","total"), CONSTANTS.total(), "item-total item-first"));
        temp.add(createItem(createLink(counts.get("dueTodayTicket"),"today","due"), CONSTANTS.dueToday(), "item-total"));
        temp.add(createClear());
        todayStatsSetTotals.add(temp);
        todaySummaryBody.add(todayStatsSetTotals);

        FieldSet todayStatsTicketStatus = new FieldSet();
        todayStatsTicketStatus.setHeadingHtml(CONSTANTS.status());
        temp = new LayoutContainer();
        temp.setStyleName("row");
        temp.add(createItem(createLink(counts.get("todayOpenTicket"),"today","open"), CONSTANTS.open(), "item-total item-first"));
        temp.add(createItem(createLink(counts.get("todayPendingTicket"),"today","pending"), CONSTANTS.pending(), "item-total"));
        temp.add(createItem(createLink(counts.get("todaySolvedTicket"),"today","solved"), CONSTANTS.solved(), "item-total"));
        temp.add(createItem(createLink(counts.get("todayClosedTicket"),"today","closed"), CONSTANTS.closed(), "item-total"));
        temp.add(createClear());
        todayStatsTicketStatus.add(temp);
        todaySummaryBody.add(todayStatsTicketStatus);
        
        todayPnl.add(todaySummaryBody);
        container.insert(todayPnl, 1);
        
        // The same exact-"0" test, this time on todayTicket, decides whether the today panel
        // starts collapsed.
        if ("0".equals(counts.get("todayTicket"))){
            todayPnl.collapse(); // collapse today panel
        }
    }
    
    /**
     * Build the news panel.
     * @param container the news container.
     */
    private void buildNewsContent(LayoutContainer container, List<Announcement> nb) {
        // This simply forwards to the base class's buildNewsPanel.
        buildNewsPanel(container, nb);
    }

    /**
     * Load customer info.
     * <p/>
     * @param container the layout container
     */
    private void loadCustomerInfo(final LayoutContainer container) {
        VelleLorServiceAsync homeService = ServiceProvider.getInstance().getHomeService();
        homeService.getCustomerInfo(new AsyncCallback<HashMap<String, String>>() {

            // Failure is ignored: no message is added and the container stays empty.
            public void onFailure(Throwable caught) {
            }

            public void onSuccess(HashMap<String, String> result) {
                if (result == null) return;
                // Edition codes map as "1" professional, "2" enterprise and "3" enterprise trial,
                // which also sets isTrial; any other value, including a missing one, shows the
                // free edition.
                String edition = CONSTANTS.freeEdition();
                boolean isTrial = false;
                if ("1".equals(result.get("edition"))) {
                    edition = CONSTANTS.professionalEdition();
                } else if ("2".equals(result.get("edition"))) {
                    edition = CONSTANTS.enterpriseEdition();
                } else if ("3".equals(result.get("edition"))) {
                    edition = CONSTANTS.enterpriseTrailEdition();
                    isTrial = true;
                }
                
                // serviceEnd holds epoch milliseconds: it is parsed as a long and used directly
                // for the Date and the time arithmetic below, so non-numeric text would throw
                // NumberFormatException inside this callback.
                String endstr = result.get("serviceEnd");
                // build container
                ContentPanel ct = new ContentPanel();
                ct.setStyleName("summary-content-panel");
                ct.setHeadingHtml(CONSTANTS.serviceInfo());
                
                // Values from the result map are concatenated into the HTML as they are, so a
                // missing storageUsed prints as "null MB".
                String ss = "<table border=0 width=95% class=\"service-info-body\">"
                        + "<tr><td> <b>" + CONSTANTS.edition() + ":</b></td><td> " + edition + "</td></tr>"
                        + "<tr><td> <b>" + "Storage Used" + ":</b></td><td> " + result.get("storageUsed") + " MB" + "</td></tr>";
                if (endstr != null) {
                    long endTime = Long.parseLong(endstr);
                    // For trials the remaining time is endTime minus the current browser time in
                    // milliseconds, and a negative result shows the expired row instead of a
                    // countdown.
                    if (isTrial) {
                        // calculate trial
                        long rst = endTime - (new Date()).getTime();
                        // if < 0, means already expired
                        if (rst < 0) {
                            ss += "<tr><td colspan=2> <b>Trial Already Expired.</td></tr>";
                        } else {
                            // calculate how much is left, days or hours
                            int days = (int) (rst / (1000L*60*60*24));
                            // Integer division truncates: 36 hours of remaining time gives days =
                            // 1 and "1 day", while 5.5 hours gives days = 0, so the hours branch
                            // shows "5 hours", and less than an hour shows "0 hour".
                            if (days == 0) {
                                days = (int) (rst / (1000L*60*60));
                                // The plural form is used only when the number is greater than 1,
                                // so both 0 and 1 take the singular.
                                String str = days > 1 ? " hours" : " hour";
                                ss += "<tr><td> <b>Trial Expires In:</b></td><td> " + days + str + "</td></tr>";
                            } else {
                                String str = days > 1 ? " days" : " day";
                                ss += "<tr><td> <b>Trial Expires In:</b></td><td> " + days + str + "</td></tr>";
                            }
                        }
                    } else {
                        // Date.getYear counts years from 1900 and getMonth starts at 0, which is
                        // why 1900 and 1 are added; the fields are not zero-padded and use the
                        // browser's time zone, so month index 2 prints as 3.
                        Date date = new Date(endTime);
                        ss += "<tr><td> <b>Service Expires:</b></td><td> " 
                                + (1900+date.getYear()) + "-" + (date.getMonth() +1) + "-" + date.getDate() + "</td></tr>";
                    }
                }
                
                // for admin staff count
                String nos = result.get("adminCount");
                // The staff rows appear only when adminCount is present, and a missing maxCount is
                // shown as "1".
                if (nos != null) {
                    ss += "<tr><td> <b>Current Staff Count:</b></td><td> " + nos + "</td></tr>";
                    nos = result.get("maxCount");
                    if (nos == null) nos = "1";
                    ss += "<tr><td> <b>Max Staff Count:</b></td><td> " + nos + "</td></tr>";
                }
                
                ct.add(new Html(ss));
                // Index 0 places the service-info box above any content already in the container.
                container.insert(ct, 0);
            }
            
        });
    }
    
}
