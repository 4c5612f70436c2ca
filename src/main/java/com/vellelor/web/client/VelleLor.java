package com.vellelor.web.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.RootPanel;
import com.vellelor.web.client.common.HomePanelBase;
import com.vellelor.web.client.end.PublicHomePanel;
import com.vellelor.web.shared.HomeData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home page (vellelor.html): asks the server who is signed in for the customer that the
 * page's parameters name, and opens the home panel of that user's role, or the public one.
 */
public class VelleLor implements EntryPoint {

	/**
	 * The page's query parameters (c, cid, d, customer… as the server reads them), first value of
	 * each; a new map on each call, since callers add their own entries.
	 */
	public static HashMap<String, String> prepareRequestParameters() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> e : Window.Location.getParameterMap().entrySet())
			map.put(e.getKey(), e.getValue().get(0));
		return map;
	}

	public void onModuleLoad() {
		ServiceProvider.getInstance().getHomeService().requiredData(prepareRequestParameters(), new AsyncCallback<HomeData>() {
			public void onSuccess(HomeData data) {
				if (data.isLogin()) {
					// signed in: the header takes the sign-in form's place
					DOM.getElementById("sign-in").getStyle().setDisplay(Display.NONE);
					RootPanel.get().add(createHeader(data));
				}
				RootPanel.get().add(createHomePanel(data));
			}

			public void onFailure(Throwable caught) {
				Window.alert(caught.getMessage());
			}
		});
	}

	private HomePanelBase createHomePanel(HomeData data) {
		if (!data.isLogin())
			return new PublicHomePanel(true, data.isHostEdition(), data.getHomeConfig());
		// the customers' overview is what the server sums up for the system manager of an MSP
		// server; elsewhere role 0 sees the administrator's ticket overview
		if (data.isRoot() && data.isMsp())
			return new com.vellelor.web.client.mgr.HomePanel(true, data.isHostEdition(), data.getHomeConfig());
		if (data.isEnd())
			return new com.vellelor.web.client.end.HomePanel(true, data.isHostEdition(), data.getHomeConfig());
		return new com.vellelor.web.client.agent.HomePanel(true, data.isHostEdition(), data.getHomeConfig());
	}

	/**
	 * The signed-in user's header row, in the customer's header colours: logo and title, the user's
	 * name, the way into the help desk (and for staff the inventory page, as the help desk's header
	 * links it) and sign-out.
	 */
	static FlowPanel createHeader(final HomeData data) {
		FlowPanel header = new FlowPanel();
		header.setStyleName("home-header");
		if (data.getHeaderBackgroundColor() != null)
			header.getElement().getStyle().setBackgroundColor(data.getHeaderBackgroundColor());
		if (data.getHeaderTextColor() != null)
			header.getElement().getStyle().setColor(data.getHeaderTextColor());
		String logo = data.getLogo();
		Image image = new Image(logo != null && logo.trim().length() > 0 ? "data/" + logo : "img/hd/logo.png");
		image.setHeight("36px");
		header.add(image);
		if (data.getTitle() != null)
			header.add(new InlineLabel(data.getTitle()));
		header.add(new InlineLabel(data.getUser()));
		final String query = Window.Location.getQueryString();
		header.add(new Anchor("Help desk", "helpdesk.html" + query));
		if (data.isBinding() && !data.isEnd() && !data.isHostEdition())
			header.add(new Anchor("iDesktop", "index.html" + (data.getCustomerId() != 0 ? "?cid=" + data.getCustomerId() : ""), "_blank"));
		HomeConstants constants = GWT.create(HomeConstants.class);
		Anchor logout = new Anchor(constants.logout());
		logout.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				ServiceProvider.getInstance().getHomeService().logout(new AsyncCallback<String>() {
					public void onSuccess(String result) {
						Window.Location.assign(data.getLogoutURL() != null ? data.getLogoutURL() : "vellelor.html" + query);
					}

					public void onFailure(Throwable caught) {
						Window.alert(caught.getMessage());
					}
				});
			}
		});
		header.add(logout);
		return header;
	}
}
