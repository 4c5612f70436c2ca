/*
 * Builds the public home page's right-hand column: an optional welcome block, an optional
 * announcements list, and a searchable FAQ panel. refreshHome picks the order, and when
 * announcements are shown the FAQs load only after the news request succeeds, so the FAQ panel
 * lands below the news. The FAQ panel is created lazily on the first non-empty FAQ result, and
 * faqContainer and faqRequestId are shared between searchFaqs, its callbacks and buildFaqPanel.
 * Each FAQ question opens a modal window that loads the answer page from the server by customer
 * and FAQ id.
 */
package com.vellelor.web.client.end;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.vellelor.web.client.VelleLor;
import com.vellelor.web.client.ServiceProvider;
import com.vellelor.web.client.common.HomePanelBase;
import com.vellelor.web.shared.Announcement;
import com.vellelor.web.shared.HomeConfig;
import com.vellelor.web.shared.PublicFAQ;

import java.util.ArrayList;
import java.util.HashMap;

public class PublicHomePanel extends HomePanelBase {

    /**
     * Null until the first non-empty FAQ result builds the panel, so the loading style and
     * clearing in searchFaqs do nothing before then.
     */
    private LayoutContainer faqContainer;

    /**
     * Incremented on every search so that only the most recent request may render its result.
     */
    private int faqRequestId;

    public PublicHomePanel(boolean isLabel, boolean isCNN, HomeConfig hc) {
        super(isLabel, isCNN, hc, true);
        setStyleName("public-home");
    }

    /**
     * Left empty, so the public page gets no refresh bar.
     */
    @Override
    protected void createRefreshBar() {
    }

    @Override
    protected void refreshHome() {
        if (_config.getPublicConfig().showWelcome()) {
            buildWelcome();
        }
        // With no right column or announcements turned off, FAQs load straight away; otherwise
        // buildAnnouncement starts them after the news arrives.
        if (_right != null && _config.getPublicConfig().showAnnouncement()) {
            buildAnnouncement(_right);
        } else {
            loadFaqs(_right);
        }
    }

    /**
     * A null query sends no "query" parameter, which asks the service for the unfiltered FAQ list.
     */
    private void loadFaqs(LayoutContainer right) {
        searchFaqs(null, right);
    }

    private void searchFaqs(String query, final LayoutContainer right) {
        // Captured so that the callback can tell whether a newer search started while this one was
        // in flight.
        final int requestId = ++faqRequestId;
        if (faqContainer != null) {
            // Old rows are removed as soon as a search starts, so an empty result leaves the panel
            // blank instead of showing stale entries.
            faqContainer.removeAll();
            faqContainer.addStyleName("summary-panel-loading");
        }

        HashMap<String, String> map = VelleLor.prepareRequestParameters();
        if (query != null) {
            map.put("query", query);
        }
        ServiceProvider.getInstance().getHomeService()
                .getFAQs(map, new AsyncCallback<ArrayList<PublicFAQ>>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        if (faqContainer != null) {
                            faqContainer.removeStyleName("summary-panel-loading");
                        }
                    }

                    @Override
                    public void onSuccess(ArrayList<PublicFAQ> result) {
                        // Drops out-of-order replies: searching "a" (id 1) and then "b" (id 2)
                        // leaves faqRequestId at 2, so a late reply for id 1 is ignored.
                        if (requestId != faqRequestId) {
                            return;
                        }
                        if (faqContainer != null) {
                            faqContainer.removeStyleName("summary-panel-loading");
                        }
                        // When the first load returns nothing, no panel is built and the search
                        // field never appears.
                        if (result != null && result.size() > 0) {
                            if (faqContainer == null) {
                                buildFaqPanel(right);
                            }
                            faqContainer.removeStyleName("summary-panel-loading");
                            for (final PublicFAQ faq : result) {
                                LayoutContainer row = new LayoutContainer();
                                row.setStyleName("faq-item");
                                Anchor t = new Anchor(faq.getQuestion());
                                t.setStyleName("news-title");
                                t.addClickHandler(new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {
                                        // Clicking the question always opens the full answer
                                        // window, whatever the value of readMore.
                                        showFaqWindow(faq);
                                    }
                                });
                                row.add(t);

                                // When readMore is set, the answer text is shown inline and
                                // followed by a "read more" link that opens the same window as the
                                // question.
                                if (faq.readMore()) {
                                    LayoutContainer c = new LayoutContainer();
                                    c.setStyleName("news-content");
                                    Html html = new Html(faq.getAnswer());
                                    html.setTagName("span");
                                    c.add(html);

                                    Html space = new Html("&nbsp;&nbsp;");
                                    space.setTagName("span");
                                    c.add(space);

                                    Anchor a = new Anchor(CONSTANTS.readMore());
                                    a.setStyleName("lnk-more");
                                    c.add(a);
                                    a.addClickHandler(new ClickHandler() {
                                        @Override
                                        public void onClick(ClickEvent event) {
                                            showFaqWindow(faq);
                                        }
                                    });
                                    row.add(c);
                                } else {
                                    Html c = new Html(faq.getAnswer());
                                    c.setStyleName("news-content");
                                    row.add(c);
                                }
                                faqContainer.add(row);
                            }
                        }
                    }
                });
    }

    private void buildFaqPanel(final LayoutContainer right) {
        ContentPanel summary = new ContentPanel();
        summary.setHeadingHtml("FAQs");
        summary.setStyleName("summary-content-panel");

        final TextField field = new TextField();
        field.setStyleName("search-field");
        field.setEmptyText("Search FAQ");

        LayoutContainer searchPanel = new LayoutContainer();
        searchPanel.setStyleName("summary-body");
        searchPanel.add(field);

        summary.add(searchPanel);

        field.addKeyListener(new KeyListener() {
            @Override
            public void componentKeyUp(ComponentEvent event) {
                // Key code 13 is Enter, so a search runs only on Enter and not on each keystroke.
                if (event.getKeyCode() == 13) {
                    searchFaqs((String) field.getValue(), right);
                }
            }
        });

        faqContainer = new LayoutContainer();
        // Set so that the container lays itself out again whenever searchFaqs adds or removes
        // rows.
        faqContainer.setLayoutOnChange(true);
        faqContainer.setStyleName("summary-body");
        summary.add(faqContainer);

        // Appended to the end of the right column, after any news panel already added there.
        right.add(summary);
    }

    private void showFaqWindow(PublicFAQ faq) {
        Window w = new Window();
        w.setMaximizable(true);
        w.setSize(800, 600);
        w.setLayout(new FitLayout());
        w.setHeadingHtml(faq.getQuestion());
        w.setStyleName("max-view-panel");
        w.setModal(true);
        // The window shows the server page in a frame, e.g. customer 7 and FAQ 42 give
        // "<base>VelleLorServlet.hd?act=faq&cid=7&id=42".
        w.setUrl(GWT.getHostPageBaseURL() + "VelleLorServlet.hd?act=faq&cid="
                + faq.getCustomerId() + "&id=" + faq.getId());
        w.show();
    }

    @Override
    protected void buildAnnouncement(final LayoutContainer right) {
        right.addStyleName("news-panel-loading");
        HashMap<String, String> map = VelleLor.prepareRequestParameters();
        ServiceProvider.getInstance().getHomeService()
                .getNews(map, new AsyncCallback<ArrayList<Announcement>>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        right.removeStyleName("news-panel-loading");
                        // A failed news request shows the error's text in the column.
                        right.add(new Html("<div>" + caught + "</div>"));
                    }

                    @Override
                    public void onSuccess(ArrayList<Announcement> result) {
                        right.removeStyleName("news-panel-loading");
                        buildNewsPanel(right, result);
                        // FAQs are requested only after the news panel is built, which puts them
                        // below the news.
                        loadFaqs(_right);
                    }
                });
    }
}
