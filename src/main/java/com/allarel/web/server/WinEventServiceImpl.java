/*
 * Requests event data from one agent with a cometd "winevent" message and waits for the reply.
 * getEvents makes a call ID, and its SyncCall's preWait sends the agent that ID with the log names
 * and the day count from the load config. waitForReturn gets the same ID, the call and a limit of
 * 30000, and afterwards the call's result is returned only if it is a Response.
 */
package com.allarel.web.server;

import com.allarel.server.SyncCall;
import com.allarel.server.Synchronized2AgentCallBase;
import com.allarel.server.servlets.cometd.DesktopService;
import com.allarel.web.client.WinEventLoadConfig;
import com.allarel.web.client.WinEventService;
import com.allarel.web.common.AgentInfo;
import com.allarel.web.common.Response;

import java.util.HashMap;
import java.util.HashSet;

public class WinEventServiceImpl extends RemoteServiceBase implements WinEventService {
    public Response getEvents(final WinEventLoadConfig config) {
        final String id = Synchronized2AgentCallBase.INSTANCE.generateID();
        SyncCall call = new SyncCall() {
            public void preWait() {
                AgentInfo agent = config.getAgentInfo();
                String[] logs = config.getLogs();
                int days = config.getDays();

                HashMap<String, String> msg = new HashMap<String, String>();
                msg.put("action", "winevent");
                // Log names are joined with commas and no trailing comma: {"A","B"} gives "A,B",
                // and an empty array gives an empty string.
                String logstr = "";
                for (int i = 0; i < logs.length; i ++) {
                    logstr += logs[i];
                    if (i != logs.length - 1) {
                        logstr += ",";
                    }
                }
                msg.put("logs", logstr);
                msg.put("days", String.valueOf(days));
                HashSet<String> targets = new HashSet<String>();
                targets.add("" + agent.getAgentID());
                // callID carries the same id that is later passed to waitForReturn.
                msg.put("callID", id);
                DesktopService.sendMessage(msg, targets, null);
            }

            // Nothing is done after the wait; the result is read from the call below.
            protected void postWait(Object value) {
            }
        };

        Synchronized2AgentCallBase.INSTANCE.waitForReturn(id, call, 30000);
        Object result = call.getResult();
        // Any other result, including none, gives null.
        if (result instanceof Response) {
            return (Response) result;
        }
        return null;
    }
}
