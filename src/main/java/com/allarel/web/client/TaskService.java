/*
 * Synchronous RPC interface that GWT.create turns into a TaskServiceAsync proxy; Inventory's
 * disk-tool dialogs send their deployments through addDeploy and show the returned string.
 */
package com.allarel.web.client;

import com.allarel.inventory.IP;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.task.Deployment;
import com.allarel.task.Task;
import com.allarel.task.Task4Agent;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import java.util.Date;
import java.util.List;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Deployments and wake-on-LAN.
 */
public interface TaskService extends RemoteService {
    String addDeploy(Deployment deploy);

    PagingLoadResult<Deployment> getDeployments(short deploymentType, PagingLoadConfig config);

    String deleteDeployment(long deployID);

    String deleteDeployments(List<Long> deployIDs);

    /**
     * Overloaded: by IP address and MAC, or by agent ID.
     */
    boolean wakeUpComputer(IP ip, String macAddr);

    boolean wakeUpComputer(long agentID);

    PagingLoadResult<Task4Agent> getTasksDetailInfo(long deploymentID, PagingLoadConfig config);

    /**
     * getDeployments has three overloads, told apart only by their parameter lists.
     */
    PagingLoadResult<Deployment> getDeployments(List<Short> types, Date after);

    List<Deployment> getDeployments(List<Short> types, int status);
}
