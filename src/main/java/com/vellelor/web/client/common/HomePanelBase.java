/*
 * Builds a home page container that first asks the home service whether right-side content is
 * allowed. It then lays out either two columns (a left summary panel and a right news panel) or
 * only the left one, and fills them through refreshHome. Subclasses supply the content by
 * overriding the empty hooks buildSummary, buildAnnouncement, buildHostEdition and viewTickets.
 * The base class supplies helpers for news lists, ticket-count links, item rows and an
 * announcement viewer window. _left and _right stay null until the service callback builds the
 * layout, and _right stays null in the one-column case.
 */
package com.vellelor.web.client.common;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window.Location;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Widget;
import com.vellelor.web.client.VelleLor;
import com.vellelor.web.client.HomeConstants;
import com.vellelor.web.client.ServiceProvider;
import com.vellelor.web.shared.Announcement;
import com.vellelor.web.shared.HomeConfig;

import java.util.HashMap;
import java.util.List;

public class HomePanelBase extends LayoutContainer {
	/**
	 * Localized strings come from GWT deferred binding of the HomeConstants interface.
	 */
	protected HomeConstants CONSTANTS = (HomeConstants) GWT.create(HomeConstants.class);
	protected LayoutContainer _left, _right;
	/**
	 * _home decides whether createLink navigates by URL or by calling viewTickets; _hostEdition
	 * adds host content to the right panel and, when the panel is not public, forces the
	 * two-column layout.
	 */
	protected boolean _home = false, _hostEdition = false;
	protected HomeConfig _config;
	private boolean _isPublic=false;

	public HomePanelBase(boolean home, boolean hostEdition, HomeConfig config) {
		this(home, hostEdition, config, false);
	}

	public HomePanelBase(boolean home, boolean hostEdition, HomeConfig config, boolean isPublic) {
		_home = home;
		_hostEdition = hostEdition;
		_config = config;
		_isPublic=isPublic;
		// A null config is replaced by a default one, so later code can call _config.getConfig()
		// without checking _config itself.
		if (_config == null)
			_config = new HomeConfig();
		setStyleAttribute("background", "white");
		setStyleName("home");
		setLayoutOnChange(true);
		HashMap req = VelleLor.prepareRequestParameters();
		// If this call fails, the layout is built as if right content were not granted.
		ServiceProvider.getInstance().getHomeService().checkRightContent(req, new AsyncCallback<String>() {
			public void onSuccess(String result) {
				buildLayout("yes".equals(result));
			}

			public void onFailure(Throwable caught) {
				buildLayout(false);
			}

		});
	}

	@SuppressWarnings("deprecation")
	private void buildLayout(boolean rightContent) {
		// Because && binds tighter than ||, two columns are used when right content is granted, or
		// when this is the host edition and the panel is not public. For example, rightContent
		// false, hostEdition true and isPublic false gives two columns.
		if (rightContent || _hostEdition && !_isPublic) {
			createRefreshBar();
			LayoutContainer homePanel = new LayoutContainer();
			homePanel.setStyleName("home-panel");

			LayoutContainer left = new LayoutContainer();
			left.setStyleName("left-panel");
			homePanel.add(left);

			LayoutContainer right = new LayoutContainer();
			right.setStyleName("right-panel");
			homePanel.add(right);

			// The empty element styled "clear" closes the left/right pair inside homePanel.
			Html clearHtml = new Html("");
			clearHtml.setStyleName("clear");
			homePanel.add(clearHtml);

			_left = createLeftPanel();
			left.add(_left);
			_right = createRightPanel();
			right.add(_right);
			add(homePanel);
		} else {
			LayoutContainer homePanel = new LayoutContainer();
			homePanel.setStyleName("home-panel");
			_left=createLeftPanel();
			homePanel.add(_left);
			add(homePanel);
		}
		// This runs only after _left and, where used, _right are assigned, because refreshHome
		// skips a null panel.
		refreshHome();
	}

	protected void createRefreshBar() {
		// The refresh bar is added only when overview or announcements are enabled. It is added
		// before homePanel, so it sits above the content.
		if (_config.getConfig().showOverview() || _config.getConfig().showAnnouncement()) {
			LayoutContainer barContainer = new LayoutContainer();
			barContainer.setStyleName("home-bar");
			Button btn = new Button(CONSTANTS.refreshAll(), new SelectionListener<ButtonEvent>() {
				public void componentSelected(ButtonEvent ce) {
					refreshHome();
				}
			});
			btn.setIconStyle("icon-btn-refresh");
			barContainer.add(btn);
			add(barContainer);
		}
	}

	/**
	 * Each container is emptied before it is refilled, so the refresh button can be pressed
	 * repeatedly without duplicating content. Welcome content arrives asynchronously and is
	 * appended to _left after the call returns.
	 */
	protected void refreshHome() {
		if (_left != null) {
			_left.removeAll();
			if (_config.getConfig().showOverview())
				buildSummary(_left);
			if (_config.getConfig().showWelcome())
				buildWelcome();
		}
		if (_right != null) {
			_right.removeAll();
			if (_config.getConfig().showAnnouncement()) {
				buildAnnouncement(_right);
			}
			if (_hostEdition) {
				buildHostEdition(_right);
			}
		}
	}

	protected LayoutContainer createLeftPanel() {
		LayoutContainer panel = new LayoutContainer();
		panel.setStyleName("summary-panel");
		panel.setLayoutOnChange(true);
		return panel;
	}

	protected LayoutContainer createRightPanel() {
		LayoutContainer panel = new LayoutContainer();
		panel.setStyleName("news-panel");
		panel.setLayoutOnChange(true);
		return panel;
	}

	protected void buildSummary(LayoutContainer container) {
	}

	protected void buildAnnouncement(LayoutContainer container) {
	}

	protected void buildHostEdition(LayoutContainer container) {
	}

	/**
	 * A null or empty list adds nothing, not even the heading panel. Summary announcements show
	 * their content followed by a "read more" link that loads the full text. Other announcements
	 * show their content directly.
	 */
	protected void buildNewsPanel(LayoutContainer container, List<Announcement> announcements) {
		if (announcements == null || announcements.size() == 0) {
			return;
		}
		ContentPanel panel = new ContentPanel();
		panel.setHeadingHtml(CONSTANTS.announcements());
		panel.setStyleName("summary-content-panel");
		for (Announcement an : announcements) {
			final Announcement announcement = an;
			LayoutContainer ct = new LayoutContainer();
			ct.setStyleName("news-body");
			Anchor a1 = createHeaderLink(announcement);
			ct.add(a1);
			if (announcement.isSummary()) {
				LayoutContainer ct2 = new LayoutContainer();
				ct2.setStyleName("news-content");
				Html html = new Html(announcement.getContent());
				html.setTagName("span");
				ct2.add(html);
				html = new Html("&nbsp;&nbsp;");
				html.setTagName("span");
				ct2.add(html);
				Anchor more = createReadMore(announcement);
				ct2.add(more);
				ct.add(ct2);
			} else {
				Html html = new Html(announcement.getContent());
				html.setStyleName("news-content");
				ct.add(html);
			}
			panel.add(ct);
		}
		container.add(panel);
	}

	/**
	 * A null announcement or a failed call leaves _left unchanged. On success the panel is
	 * appended to _left at whatever position it has reached by then.
	 */
	protected void buildWelcome() {
		HashMap r = VelleLor.prepareRequestParameters();
		ServiceProvider.getInstance().getHomeService().getWelcome(r, new AsyncCallback<Announcement>() {
			public void onSuccess(Announcement announcement) {
				if (announcement != null) {
					ContentPanel panel = new ContentPanel();
					panel.setHeadingHtml(announcement.getTitle());
					panel.setStyleName("summary-content-panel");
					LayoutContainer ct = new LayoutContainer();
					ct.setStyleName("summary-body");
					ct.add(new Html(announcement.getContent()));
					panel.add(ct);
					_left.add(panel);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
			}
		});
	}

	/**
	 * count must be a decimal integer string, since Integer.parseInt throws NumberFormatException
	 * otherwise. "3" gives an anchor reading "3"; "0" or a negative value gives a plain span
	 * showing "0".
	 */
	protected Widget createLink(final String count, final String expand, final String view) {
		int r = Integer.parseInt(count);
		if (r > 0) {
			Anchor a = new Anchor(count);
			if (_home) {
				a.setHref(buildJumpUrl(expand, view, count));
			} else
				a.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						viewTickets(expand, view);
					}
				});
			return a;
		} else {
			Html html = new Html("0");
			html.setTagName("span");
			return html;
		}
	}

	/**
	 * Only summary announcements get a clickable title, which opens the viewer for the
	 * announcement object already held.
	 */
	protected Anchor createHeaderLink(final Announcement announcement) {
		Anchor a = new Anchor(announcement.getTitle());
		a.setStyleName("news-title");
		if (announcement.isSummary()) {
			a.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					openAnnouncementWindow(announcement);
				}
			});
		}
		return a;
	}

	/**
	 * The click asks the service for the full announcement and opens the window with the returned
	 * object. A failed call does nothing.
	 */
	protected Anchor createReadMore(final Announcement announcement) {
		Anchor a = new Anchor(CONSTANTS.readMore());
		a.setStyleName("lnk-more");
		a.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				ServiceProvider.getInstance().getHomeService()
						.getAnnouncement(announcement, new AsyncCallback<Announcement>() {

							@Override
							public void onFailure(Throwable caught) {
							}

							@Override
							public void onSuccess(Announcement result) {
								openAnnouncementWindow(result);
							}
						});
			}
		});
		return a;
	}

	/**
	 * The modal, maximizable 800x600 window loads its content from the servlet URL built with
	 * act=announcement and the announcement id, not from the announcement's text.
	 */
	private void openAnnouncementWindow(Announcement announcement) {
		Window window = new Window();
		window.setMaximizable(true);
		window.setSize(800, 600);
		window.setLayout(new FitLayout());
		window.setModal(true);
		window.setHeadingHtml(announcement.getTitle());
		window.setStyleName("max-view-panel");
		window.setUrl(GWT.getHostPageBaseURL()+"VelleLorServlet.hd?act=announcement&id=" + announcement.getId());
		window.show();
	}

	private String buildJumpUrl(String expand, String view, String count) {
		if ("0".equals(count))
			return "<span>" + count + "</span>";
		// Example: ".../vellelor.html?x=1" with expand "mine", view "open", count "3" gives
		// ".../helpdesk.html?x=1&jump=mine&view=open&r=3".
		String url = Location.getHref();
		// String.replace swaps every occurrence of "vellelor.html" in the current address for
		// "helpdesk.html".
		url = url.replace("vellelor.html", "helpdesk.html");
		String link;
		// A "?" after position 0 means the address already has a query string, so the jump
		// parameters are appended with "&".
		if (url.indexOf("?") > 0)
			link = url + "&";
		else
			link = url + "?";
		link += "jump=" + expand + "&view=" + view + "&r=" + count;
		return link;
	}

	/**
	 * This hook is called from count links when _home is false.
	 */
	protected void viewTickets(String expand, String view) {
	}

	protected Html createClear() {
		Html html = new Html("");
		html.setStyleName("clear");
		return html;
	}

	/**
	 * Builds one summary cell: the count widget in an "item-num" box followed by the label text in
	 * an "item-text" box. styleStr may be null, which adds no extra style.
	 */
	protected LayoutContainer createItem(Widget widget, String text, String styleStr) {
		LayoutContainer item = new LayoutContainer();
		item.setStyleName("item");
		if (styleStr != null)
			item.addStyleName(styleStr);
		LayoutContainer ct1 = new LayoutContainer();
		ct1.setStyleName("item-num");
		ct1.add(widget);
		item.add(ct1);
		ct1 = new LayoutContainer();
		ct1.setStyleName("item-text");
		ct1.add(new Html(text));
		item.add(ct1);
		return item;
	}
}
