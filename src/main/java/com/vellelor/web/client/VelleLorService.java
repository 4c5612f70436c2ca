/*
 * Declares the server side of the home page's GWT RPC service: the startup data, logout, edition
 * and customer details, ticket summary counts, news, welcome text, FAQs and a content-access
 * check. The client calls it through VelleLorServiceAsync, and several methods take the map of
 * request parameters the client builds.
 */
package com.vellelor.web.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.vellelor.web.shared.Announcement;
import com.vellelor.web.shared.HomeData;
import com.vellelor.web.shared.PublicFAQ;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GWT resolves the servlet URL as "home" relative to the module's base URL, so the server mapping
 * must use the same path.
 */
@RemoteServiceRelativePath("home")
public interface VelleLorService extends RemoteService {

    /**
     * Each method needs a same-named counterpart in VelleLorServiceAsync that takes an extra
     * AsyncCallback.
     */
    public HomeData requiredData(HashMap<String, String> rps) throws IllegalArgumentException;
    
    public String logout();
    
    public Map<String, String> getEditionInfo();
    
    public Map<String, String> getSummary();
    
    public List<Announcement> getNews(HashMap<String, String> rps);
    
    public Announcement getAnnouncement(Announcement ac);
    
    public HashMap<String, String> getCustomerInfo();
    
    public Announcement getWelcome(HashMap<String, String> rps);
    
    public List<PublicFAQ> getFAQs(HashMap<String, String> rps);
    
    public String checkRightContent(HashMap<String, String> rps);
    
}
