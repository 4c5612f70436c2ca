/*
 * GWT RPC service that stores, lists, deletes and delivers deployments for the customer of the
 * current session, and builds wake-on-LAN deployments. A new deployment is saved through the
 * customer's TaskDao and then handed on. One with a run-now trigger is sent to its agents at once
 * as a cometd message. Any other is scheduled on DesktopScheduler under its ID in the group TASKS,
 * and each firing sends it as a run-now one. Deleting removes that scheduler job before the stored
 * deployment. Wake-on-LAN picks an on-line agent in the computer's subnet as a proxy and hands it
 * a run-now deployment holding one WakeOnLanTask.
 */
package com.allarel.web.server;

import com.allarel.inventory.IP;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.server.AgentsManager;
import com.allarel.server.DaoManager;
import com.allarel.server.DesktopScheduler;
import com.allarel.server.MacInfoSearchDao;
import com.allarel.server.TaskDao;
import com.allarel.server.servlets.cometd.DesktopService;
import com.allarel.task.AgentsTarget;
import com.allarel.task.Deployment;
import com.allarel.task.Task;
import com.allarel.task.Task4Agent;
import com.allarel.task.TaskTarget;
import com.allarel.task.TaskTriggerData;
import com.allarel.task.TaskTriggerDataNow;
import com.allarel.task.WakeOnLanTask;
import com.allarel.web.client.TaskService;
import com.allarel.web.common.AgentInfo;
import com.allarel.web.common.ConvertUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.server.ObjectXMLConvertor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.naming.NamingException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class TaskServiceImpl extends RemoteServiceBase implements TaskService {
    static Log _logger = LogFactory.getLog(TaskServiceImpl.class);

    /** The DesktopScheduler group of the scheduled deployments. */
    public static final String TASKS = "tasks";

    /**
     * Returns "succeed" or "failed", and the session attribute USER_NAME becomes the owner. With
     * no session, getSession(false) yields null and the resulting exception is caught here, so
     * that case also returns "failed", as does any exception from storing or scheduling.
     */
    public String addDeploy(Deployment deploy) {
        try {
            String usernameInSession = (String) getThreadLocalRequest().getSession(false).getAttribute("USER_NAME");
            if (usernameInSession == null) {
                return "failed";
            }
            deploy.setLastModified(new Date());
            deploy.setOwner(usernameInSession);
            // Stored before handOn, which keys the cometd message and the scheduler job on
            // deploy.getId().
            getTaskDao().addDeploy(deploy);
            handOn(deploy);
            return "succeed";
        }
        catch (Exception e) {
            _logger.error("error", e);
            return "failed";
        }
    }

    /**
     * An SQLException is logged and gives null, not an empty page.
     */
    public PagingLoadResult<Deployment> getDeployments(short deploymentType, PagingLoadConfig config) {
        try {
            return getTaskDao().getDeployments(deploymentType, config);
        }
        catch (SQLException e) {
            _logger.error("", e);
            return null;
        }
    }

    public String deleteDeployment(long deployID) {
        // The scheduler job is addressed by the ID as text in group TASKS; it is removed before
        // the stored deployment is deleted, and the DAO's string is returned as the result.
        DesktopScheduler.getInstance().removeTask(deployID + "", TASKS);
        return getTaskDao().deleteDeployment(deployID);
    }

    /**
     * Each ID's job is removed one by one, then the whole list goes to the DAO in one call.
     */
    public String deleteDeployments(List<Long> deployIDs) {
        for (Long deployID : deployIDs) {
            DesktopScheduler.getInstance().removeTask(deployID + "", TASKS);
        }
        return getTaskDao().deleteDeployments(deployIDs);
    }

    /**
     * Only null is rejected; any non-null string passes.
     */
    private boolean validateIPAddr(String ipAddr) {
        if (ipAddr == null) {
            return false;
        }
        return true;
    }

    private boolean validateMacAddr(String macAddr) {
        if (macAddr == null) {
            return false;
        }

        return true;
    }

    /**
     * Two addresses share an area when each, converted by ConvertUtils and ANDed with its own
     * converted mask, gives the same network value; the two masks are never compared with each
     * other.
     */
    private boolean inSameArea(IP oneIP, IP anotherIP) {
        long oneNet = ConvertUtils.convertIPToLong(oneIP.getIp()) & ConvertUtils.convertIPToLong(oneIP.getMask());
        long anotherNet = ConvertUtils.convertIPToLong(anotherIP.getIp()) & ConvertUtils.convertIPToLong(anotherIP.getMask());
        return oneNet == anotherNet;
    }

    /**
     * Selects the first on-line agent in the same subnet as the specified computer,
     * to be used as the WOL proxy.
     */
    private TaskTarget getTargetByIP(IP ip) throws NamingException, SQLException {
        MacInfoSearchDao dao = getMacInfoSearchDao();
        // The IPs from getIPs(null) are scanned in list order, so the first matching on-line agent
        // wins.
        List<IP> ipList = dao.getIPs(null).getData();

        AgentsTarget taskTarget = new AgentsTarget();
        for (IP ipItem : ipList) {
            if (inSameArea(ip, ipItem)) {
                AgentInfo agentInfo = dao.getAgentByIP(ipItem);
                // isOnline answers with a number under the session's customer ID, and any non-zero
                // value counts as on-line.
                if (agentInfo != null && AgentsManager.INSTANCE.isOnline(agentInfo.getAgentID(), getCustomerID()) != 0) {
                    List<AgentInfo> agents = new ArrayList<AgentInfo>();
                    agents.add(agentInfo);
                    taskTarget.setComputers(agents);
                    return taskTarget;
                }
            }
        }

        // No on-line agent shares the subnet; the caller treats null as failure.
        return null;
    }

    /**
     * Returns false for a null address or MAC, when no proxy agent is found, or on any exception
     * in the try; true once the deployment is stored and handed on.
     */
    public boolean wakeUpComputer(IP ip, String macAddr) {
        if (!validateIPAddr(ip.getIp()) || !validateMacAddr(macAddr)) {
            return false;
        }
        try {
            Deployment d = new Deployment();
            d.setType((short) 12);
            d.setName("wake up computer");
            d.setLastModified(new Date());
            List<Task> tasks = new ArrayList<Task>();
            WakeOnLanTask task = new WakeOnLanTask();
            task.setMac(macAddr);
            tasks.add(task);
            d.setTasks(tasks);
            // The NOW trigger makes handOn send the deployment at once rather than schedule it.
            d.setTriggerData(TaskTriggerData.NOW);

            TaskTarget target = getTargetByIP(ip);
            if (target == null) {
                _logger.info("Can't find agent for WOL: " + ip.getIp());
                return false;
            }

            // The only target is the proxy agent, which runs the task for the computer at ip.
            List<TaskTarget> targets = new ArrayList();
            targets.add(target);
            d.setTargets(targets);

            getTaskDao().addDeploy(d);
            handOn(d);
            return true;
        }
        catch (Exception e) {
            _logger.error("error", e);
            return false;
        }
    }

    /**
     * The first non-null IP over the agent's adapters, in adapter order, is used for every
     * adapter's MAC. Example: adapters A with no IPs and B with one IP both use B's IP. True if at
     * least one per-MAC deployment succeeds; no adapters, or no IP on any of them, gives false.
     */
    public boolean wakeUpComputer(long agentID) {
        try {
            List<NetworkAdapter> macIDList = getMacInfoSearchDao().getMacsByAgent(agentID);
            IP selectedIP = null;

            for (NetworkAdapter na : macIDList) {
                List<IP> ipList = getMacInfoSearchDao().getIPsByMac(na.getId(), null).getData();
                for (IP ip : ipList) {
                    //use the first available ip
                    if (ip != null) {
                        selectedIP = ip;
                        break;
                    }
                }
                // Stop at the first adapter that supplied an IP.
                if (selectedIP != null) {
                    break;
                }
            }

            if (selectedIP == null) {
                return false;
            }

            boolean isSend = false;
            // Each MAC gets its own proxy lookup and stored deployment, so one call can create
            // several deployments.
            for (NetworkAdapter na : macIDList) {
                if (wakeUpComputer(selectedIP, na.getMac())) {
                    isSend = true;
                }
            }
            return isSend;
        }
        catch (Exception e) {
            _logger.error("error", e);
            return false;
        }
    }

    /**
     * Any exception is logged and gives null.
     */
    public PagingLoadResult<Task4Agent> getTasksDetailInfo(long deploymentID, PagingLoadConfig config) {
        try {
            return getTaskDao().getTasksDetailInfo(deploymentID, config);
        }
        catch (Exception e) {
            _logger.error("error", e);
            return null;
        }
    }

    /**
     * Not paged: all matching deployments come back as one page at offset 0 with the list size as
     * the total.
     */
    @Override
    public PagingLoadResult<Deployment> getDeployments(List<Short> types, Date after) {
        List<Deployment> deployments = DaoManager.getInstance().getTaskDao(getCustomerID()).getDeployments(types, after);
        return new BasePagingLoadResult<Deployment>(deployments, 0, deployments.size());
    }

    @Override
    public List<Deployment> getDeployments(List<Short> types, int status) {
        return DaoManager.getInstance().getTaskDao(getCustomerID()).getDeployments(types, status);
    }

    /**
     * A deployment that runs now goes to its target agents at once, as a cometd "deploy" message
     * with the deployment as XML; the agents run its tasks. Others go to them so at each firing of
     * their trigger.
     */
    private void handOn(Deployment deploy) {
        // Any trigger that is not a TaskTriggerDataNow, null included, goes to the scheduler.
        if (!(deploy.getTriggerData() instanceof TaskTriggerDataNow)) {
            schedule(deploy);
            return;
        }
        send(deploy);
    }

    private static void send(Deployment deploy) {
        // A set, so an agent named by several targets is messaged once; targets that are not
        // AgentsTarget add no agents.
        HashSet<String> agents = new HashSet<String>();
        for (TaskTarget target : deploy.getTargets()) {
            if (target instanceof AgentsTarget) {
                for (AgentInfo agent : ((AgentsTarget) target).getComputers()) {
                    agents.add(String.valueOf(agent.getAgentID()));
                }
            }
        }
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("action", "deploy");
        msg.put("deploymentID", String.valueOf(deploy.getId()));
        // The whole deployment travels as XML under "data", and its ID as text under
        // "deploymentID".
        msg.put("data", ObjectXMLConvertor.getInstance().toXML(deploy));
        try {
            DesktopService.sendMessage(msg, agents, null);
        } catch (RuntimeException e) {
            _logger.warn("the agents of deployment " + deploy.getId() + " were not told", e);
        }
    }

    /**
     * Schedules the deployment on DesktopScheduler (the job of its ID in the group "tasks"): each
     * firing of its trigger hands it on to its agents as one that runs now.
     */
    public static void schedule(final Deployment deploy) {
        DesktopScheduler.getInstance().scheduleRunnable(deploy.getId(), TASKS, new Runnable() {
            public void run() {
                // Locking the deployment keeps concurrent firings from interleaving the trigger
                // swap below.
                synchronized (deploy) {
                    TaskTriggerData trigger = deploy.getTriggerData();
                    // The deployment is sent in its run-now form; the finally restores the real
                    // trigger even if send throws, so the deployment this job holds keeps its
                    // trigger for later firings.
                    deploy.setTriggerData(TaskTriggerData.NOW);
                    try {
                        send(deploy);
                    } finally {
                        deploy.setTriggerData(trigger);
                    }
                }
            }
        }, deploy.getTriggerData());
    }

    /**
     * The DAO is looked up on each call for the session's customer ID, which is -1 when there is
     * no session.
     */
    private TaskDao getTaskDao() {
        return DaoManager.getInstance().getTaskDao(getCustomerID());
    }

    private MacInfoSearchDao getMacInfoSearchDao() {
        return DaoManager.getInstance().getMacInfoSearchDao(getCustomerID());
    }
}
