package com.vellelor.web.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.vellelor.web.shared.Announcement;
import com.vellelor.web.shared.HomeData;
import com.vellelor.web.shared.PublicFAQ;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the client-side twin of VelleLorService. Calls return at once and results arrive later
 * in the callback, so code after a call cannot rely on its result.
 */
public interface VelleLorServiceAsync {

    void requiredData(HashMap<String, String> rps, AsyncCallback<HomeData> callback)
            throws IllegalArgumentException;

    void logout(AsyncCallback<String> callback);
    
    void getEditionInfo(AsyncCallback<HashMap<String, String>> callback);

    void getSummary(AsyncCallback<HashMap<String, String>> callback);

    void getNews(HashMap<String, String> rps, AsyncCallback<ArrayList<Announcement>> callback);

    void getAnnouncement(Announcement ac, AsyncCallback<Announcement> callback);

    void getCustomerInfo(AsyncCallback<HashMap<String, String>> callback);

    void getWelcome(HashMap<String, String> rps, AsyncCallback<Announcement> callback);

    void getFAQs(HashMap<String, String> rps, AsyncCallback<ArrayList<PublicFAQ>> callback);

    void checkRightContent(HashMap<String, String> rps, AsyncCallback<String> callback);

}
