package com.vellelor.web.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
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
}
