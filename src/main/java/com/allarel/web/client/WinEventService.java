package com.allarel.web.client;

import com.allarel.web.common.Response;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Windows event logs read from an agent.
 */
public interface WinEventService extends RemoteService {
    Response getEvents(WinEventLoadConfig config);
}
