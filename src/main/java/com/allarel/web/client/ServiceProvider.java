/*
 * A lazily created singleton that keeps one proxy per service; callers go through getInstance and
 * then that service's getter. Inventory also calls bind directly for proxies it creates itself.
 */
package com.allarel.web.client;

import com.allarel.web.client.inventory.InventoryService;
import com.allarel.web.client.inventory.InventoryServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * Hands out the RPC proxies of the desktop part. Each is created on first use and bound to its
 * servlet under the module URL (the paths web.xml maps).
 */
public class ServiceProvider {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static ServiceProvider _instance;

    private InventoryServiceAsync _inventoryService;
    private SearchServiceAsync _searchService;
    private MainServiceAsync _mainService;

    private ServiceProvider() {
    }

    public static ServiceProvider getInstance() {
        if (_instance == null) {
            _instance = new ServiceProvider();
        }
        return _instance;
    }

    /**
     * The cast works on proxies made by GWT.create. The path is appended to the module base URL,
     * so a base ending in app/ gives app/inventory.
     */
    static void bind(Object proxy, String path) {
        ((ServiceDefTarget) proxy).setServiceEntryPoint(GWT.getModuleBaseURL() + path);
    }

    /**
     * Null until first requested; after that every caller shares this one bound proxy.
     */
    public InventoryServiceAsync getInventoryService() {
        if (_inventoryService == null) {
            _inventoryService = (InventoryServiceAsync) GWT.create(InventoryService.class);
            bind(_inventoryService, "inventory");
        }
        return _inventoryService;
    }

    public SearchServiceAsync getSearchService() {
        if (_searchService == null) {
            _searchService = (SearchServiceAsync) GWT.create(SearchService.class);
            bind(_searchService, "search");
        }
        return _searchService;
    }

    public MainServiceAsync getMainService() {
        if (_mainService == null) {
            _mainService = (MainServiceAsync) GWT.create(MainService.class);
            bind(_mainService, "desktopMain");
        }
        return _mainService;
    }
}
