/*
 * Callback form of TaskService for the proxy that GWT.create returns. Each method must match its
 * twin's name and arguments with an AsyncCallback added last, and boolean results arrive boxed as
 * Boolean.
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
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of TaskService.
 */
public interface TaskServiceAsync {
    /**
     * Inventory's tool dialogs call this; the callback receives the string shown to the user.
     */
    void addDeploy(Deployment deploy, AsyncCallback<String> callback);

    void getDeployments(short deploymentType, PagingLoadConfig config, AsyncCallback<PagingLoadResult<Deployment>> callback);

    void deleteDeployment(long deployID, AsyncCallback<String> callback);

    void deleteDeployments(List<Long> deployIDs, AsyncCallback<String> callback);

    /**
     * The overloads of the synchronous interface are kept here, each with its own callback.
     */
    void wakeUpComputer(IP ip, String macAddr, AsyncCallback<Boolean> callback);

    void wakeUpComputer(long agentID, AsyncCallback<Boolean> callback);

    void getTasksDetailInfo(long deploymentID, PagingLoadConfig config, AsyncCallback<PagingLoadResult<Task4Agent>> callback);

    void getDeployments(List<Short> types, Date after, AsyncCallback<PagingLoadResult<Deployment>> callback);

    void getDeployments(List<Short> types, int status, AsyncCallback<List<Deployment>> callback);
}
