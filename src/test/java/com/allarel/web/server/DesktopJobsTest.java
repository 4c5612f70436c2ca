/*
 * These tests run the inventory services the way the web app calls them, as the admin user of
 * customer 0. Most tests first register agents with scan, which builds an agent's hardware XML and
 * software text, parses them with AgentServlet.parse and stores the result. Then they read the
 * data back through InventoryServiceImpl, SearchServiceImpl, TaskServiceImpl or MainServiceImpl.
 * One DesktopScheduler is started before the first test and shut down after the last, and every
 * test shares it. The scheduled-deployment test also starts its own Bayeux server, so that it can
 * catch what DesktopService broadcasts when a trigger fires.
 */
package com.allarel.web.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allarel.inventory.BIOS;
import com.allarel.inventory.Component;
import com.allarel.inventory.Computer;
import com.allarel.inventory.ComputerChanges;
import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Device;
import com.allarel.inventory.HardDisk;
import com.allarel.inventory.IP;
import com.allarel.inventory.InventoryObject;
import com.allarel.inventory.LinuxOS;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.inventory.Processor;
import com.allarel.inventory.Video;
import com.allarel.server.AgentsManager;
import com.allarel.server.DaoManager;
import com.allarel.server.DesktopScheduler;
import com.allarel.server.servlets.AgentServlet;
import com.allarel.server.servlets.cometd.DesktopService;
import com.allarel.task.AgentsTarget;
import com.allarel.task.Deployment;
import com.allarel.task.Task;
import com.allarel.task.Task4Agent;
import com.allarel.task.TaskTarget;
import com.allarel.task.TaskTriggerData;
import com.allarel.task.TaskTriggerDataDaily;
import com.allarel.task.TaskTriggerDataNow;
import com.allarel.task.TaskTriggerDataOnce;
import com.allarel.task.WakeOnLanTask;
import com.allarel.user.User;
import com.allarel.web.client.DesktopCustomer;
import com.allarel.web.common.AgentInfo;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.Ticket;
import com.fentenia.server.ObjectXMLConvertor;
import com.fentenia.server.ServerTestBase;
import com.fentenia.web.client.data.ModelTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.BayeuxServerImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inventory part's jobs on the database of a first start (customer 0 and its admin), through
 * its services as the web app runs them: an agent's scan stored and read back, the search, the
 * licence counts, a deployment, wake-on-LAN and the assets of a ticket.
 */
public class DesktopJobsTest extends ServerTestBase {
    /**
     * The dmidecode output has four records (BIOS type 0, system type 1, board type 2, processor
     * type 4) and an end marker. Each class in hardware() reads the record of its dmiType, and
     * each attr picks a line by its label. For example, the Processor class with dmiType 4 and
     * attr "Version" gets "Intel Xeon E5".
     */
    private static final String DMI = "# dmidecode 3.4\n"
            + "Handle 0x0000, DMI type 0, 24 bytes\nBIOS Information\n\tVendor: Acme\n\tVersion: 1.2\n\tRelease Date: 03/14/2014\n\n"
            + "Handle 0x0001, DMI type 1, 27 bytes\nSystem Information\n\tManufacturer: Acme\n\tProduct Name: Box 9\n\tSerial Number: SN-1\n\n"
            + "Handle 0x0002, DMI type 2, 15 bytes\nBase Board Information\n\tManufacturer: Acme\n\tProduct Name: MB-7\n\tVersion: 2\n\n"
            + "Handle 0x0004, DMI type 4, 48 bytes\nProcessor Information\n\tSocket Designation: CPU 0\n\tFamily: Xeon\n"
            + "\tManufacturer: Intel\n\tVersion: Intel Xeon E5\n\tCurrent Speed: 2400 MHz\n\tCore Count: 8\n\n"
            + "Handle 0x0005, DMI type 127, 4 bytes\nEnd Of Table\n";

    /** A scan as the agent uploads it: hardware of a computer with this name and address. */
    static String hardware(String host, String address) {
        // The host fills both name and displayName, and the address goes into eth0's inet line.
        // The memory literal is 8 GiB in bytes and reads back as 8192. The fdisk text gives disk
        // sda with two partitions. The ip text gives lo and eth0, and only eth0 is asserted to
        // remain. The mKey values are the keys that getComponent looks up later. The angle
        // brackets are escaped because they sit inside XML text.
        return "<inventory><dmiData><![CDATA[" + DMI + "]]></dmiData>"
                + "<class name=\"com.allarel.inventory.Computer\" dmiType=\"1\"><field name=\"name\" cmd=\"1\">" + host + "</field>"
                + "<field name=\"displayName\" cmd=\"1\">" + host + "</field><field name=\"model\" attr=\"Product Name\"/>"
                + "<field name=\"manufacturer\" attr=\"Manufacturer\"/><field name=\"memory\" cmd=\"1\">8589934592</field></class>"
                + "<class name=\"com.allarel.inventory.LinuxOS\" dmiType=\"1\"><field name=\"name\" cmd=\"1\">Debian 12</field></class>"
                + "<class name=\"com.allarel.inventory.BIOS\" dmiType=\"0\" mKey=\"BIOS\" exist=\"1\"><field name=\"name\" attr=\"Vendor\"/>"
                + "<field name=\"releaseDate\" attr=\"Release Date\"/></class>"
                + "<class name=\"com.allarel.inventory.Motherboard\" dmiType=\"2\" mKey=\"MOTHERBOARD\" exist=\"1\">"
                + "<field name=\"name\" attr=\"Product Name\"/><field name=\"product\" attr=\"Product Name\"/></class>"
                + "<class name=\"com.allarel.inventory.Processor\" dmiType=\"4\" mKey=\"PROCESSORS\"><field name=\"name\" attr=\"Version\"/>"
                + "<field name=\"family\" attr=\"Family\"/><field name=\"speed\" attr=\"Current Speed\"/>"
                + "<field name=\"numberOfCores\" attr=\"Core Count\"/></class>"
                + "<class name=\"com.allarel.inventory.HardDisk\" cmd=\"fdisk -l\" mKey=\"HARDDISK\"><cmdData cmd=\"fdisk -l\">"
                + "Disk /dev/sda: 100 GiB\nUnits: sectors\n\nDevice     Start   End Sectors Size Type\n/dev/sda1 1 2 3 4 Linux\n/dev/sda2 5 6 7 8 Linux\n"
                + "</cmdData></class>"
                + "<class name=\"com.allarel.inventory.NetworkAdapter\" cmd=\"ip addr\" mKey=\"NETWORK_ADAPTER\"><cmdData cmd=\"ip addr\">"
                + "1: lo: &lt;LOOPBACK&gt;\n    link/loopback 00:00:00:00:00:00\n    inet 127.0.0.1/8 scope host lo\n"
                + "2: eth0: &lt;BROADCAST&gt;\n    link/ether 02:fc:00:00:00:01 brd ff:ff:ff:ff:ff:ff\n    inet " + address + " brd x scope global eth0\n"
                + "</cmdData></class></inventory>";
    }

    /**
     * Builds one entry per name with a fixed version, publisher and install date, and a blank line
     * ends each entry; with no names the text is empty.
     */
    static String software(String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append("DisplayName=").append(name).append("\nVersion=1.0\nPublisher=Acme\nInstallDate=20240102\n\n");
        }
        return sb.toString();
    }

    /**
     * The agent belongs to customer 0 and gets a MAC of "MAC-" plus the host. It is registered
     * first so that it has an ID, and its scan is then stored under that ID.
     */
    private AgentInfo scan(String host, String address, String... software) throws Exception {
        AgentInfo agent = new AgentInfo();
        agent.setCustomerID(0);
        agent.setMac("MAC-" + host);
        agent.setDeviceName(host);
        // The ID comes from the AgentInfo that registerAgent returns; store needs it on the agent.
        agent.setAgentID(DaoManager.getInstance().getAgentDao(0).registerAgent(agent).getAgentID());
        AgentServlet.store(agent, AgentServlet.parse(hardware(host, address), software(software), null));
        return agent;
    }

    private static DesktopScheduler _scheduler;

    @BeforeClass
    public static void startScheduler() throws Exception {
        _scheduler = new DesktopScheduler();
        _scheduler.start();
    }

    @AfterClass
    public static void stopScheduler() throws Exception {
        _scheduler.shutdown();
    }

    /**
     * The agent is stored three times in all: the first scan, the same scan with a video card
     * added, and a rescan. That is why the history has three entries.
     */
    @Test
    public void scanIsStoredReadBackAndARescanReplacesIt() throws Exception {
        AgentInfo agent = scan("pc1", "10.1.1.5/24", "Foo", "Bar");
        // The same texts are parsed again so that a video card, which the XML does not contain,
        // can be added before storing.
        Computer scanned = AgentServlet.parse(hardware("pc1", "10.1.1.5/24"), software("Foo", "Bar"), null);
        Video video = new Video();
        video.setName("Fast 3D");
        video.setAdapterRam(256L * 1024 * 1024);
        video.setHorizontalResolution(1920);
        scanned.addComponent("VIDEO", video);
        AgentServlet.store(agent, scanned);
        InventoryServiceImpl inventory = signedIn(new InventoryServiceImpl(), "admin", 0);

        Computer computer = inventory.getComputer(agent.getAgentID());
        assertEquals("pc1", computer.getName());
        assertEquals("Box 9", computer.getModel());
        // 8589934592 bytes / 1048576 = 8192 MB.
        assertEquals(8192, computer.getMemory());
        assertTrue(computer.getOperatingSystem() instanceof LinuxOS);
        assertEquals("Debian 12", computer.getOperatingSystem().getName());
        Processor cpu = (Processor) computer.getComponent("PROCESSORS");
        assertEquals("Intel Xeon E5", cpu.getName());
        assertEquals(2400, cpu.getSpeed());
        assertEquals(8, cpu.getNumberOfCores());
        // The release date "03/14/2014" is read as month/day/year.
        assertEquals("2014-03-14", new SimpleDateFormat("yyyy-MM-dd").format(((BIOS) computer.getComponent("BIOS")).getReleaseDate()));
        assertEquals("MB-7", computer.getComponent("MOTHERBOARD").getName());
        HardDisk disk = (HardDisk) computer.getComponent("HARDDISK");
        assertEquals("sda", disk.getName());
        assertEquals(Arrays.asList("sda1", "sda2"), Arrays.asList(disk.getPartitions().get(0).getName(), disk.getPartitions().get(1).getName()));
        NetworkAdapter eth0 = (NetworkAdapter) computer.getComponent("NETWORK_ADAPTER");
        // The scanned MAC "02:fc:00:00:00:01" comes back in upper case.
        assertEquals("02:FC:00:00:00:01", eth0.getMac());
        // The loopback adapter in the ip text is not kept.
        assertEquals(1, computer.getComponents("NETWORK_ADAPTER").size());
        assertEquals(2, inventory.getSoftwaresByDevice(agent.getAgentID()).size());
        // the adapter's memory is kept in MB
        Video readVideo = (Video) computer.getComponent("VIDEO");
        assertEquals(256, readVideo.getAdapterRam());
        assertEquals(1920, readVideo.getHorizontalResolution());

        // the next scan replaces the inventory, and the history tells what changed
        AgentServlet.store(agent, AgentServlet.parse(hardware("pc1", "10.1.1.6/24"), software("Foo", "Baz"), null));
        computer = inventory.getComputer(agent.getAgentID());
        assertEquals(1, computer.getComponents("PROCESSORS").size());
        assertEquals(2, inventory.getSoftwaresByDevice(agent.getAgentID()).size());
        List<ComputerChanges> history = inventory.getChangesHistory(agent.getAgentID());
        assertEquals(3, history.size());
        ComputerChanges changes = null;
        // Keeps the last entry with removed software, which is the rescan's entry.
        for (ComputerChanges c : history)
            if (!c.getRemovedSoftware().isEmpty())
                changes = c;
        assertEquals("Bar", changes.getRemovedSoftware().get(0).getSoftware().getName());
        assertEquals("Baz", changes.getAddedSoftware().get(0).getSoftware().getName());
        assertTrue(changes.getAddedHardware().isEmpty());
        // The video card was in the second store and is gone in the third, so it counts as removed
        // hardware while nothing is added.
        assertEquals("Fast 3D", changes.getRemovedHardware().get(0).getName());
    }

    @Test
    public void searchFindsTheComponentsWithThePropertyValue() throws Exception {
        scan("pc1", "10.1.1.5/24", "Foo");
        SearchServiceImpl search = signedIn(new SearchServiceImpl(), "admin", 0);

        // The search takes the component key, the property name in upper case and the value, and a
        // page of up to 50 results.
        PagingLoadResult<InventoryObject> found = search.getAllInfoByComponentStyle(new BasePagingLoadConfig(0, 50), "PROCESSORS", "FAMILY", "Xeon");
        assertEquals(1, found.getTotalLength());
        Processor cpu = (Processor) found.getData().get(0);
        assertEquals("Intel Xeon E5", cpu.getName());
        // Each found component carries the name of its computer as a property.
        assertEquals("pc1", cpu.getProperty("computerName"));
        assertEquals(0, search.getAllInfoByComponentStyle(new BasePagingLoadConfig(0, 50), "PROCESSORS", "FAMILY", "Sparc").getTotalLength());
        // A component key that is not known gives null, not an empty page.
        assertNull(search.getAllInfoByComponentStyle(new BasePagingLoadConfig(0, 50), "TOASTER", "FAMILY", "Xeon"));
    }

    @Test
    public void deviceTypeSearchGivesTheTypeAndTheManualFlag() throws Exception {
        scan("pc1", "10.1.1.5/24");
        InventoryServiceImpl inventory = signedIn(new InventoryServiceImpl(), "admin", 0);
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, 50);
        // The value 11 is used as it stands; the keyword "comp" is only part of the type name
        // "Computer" and still finds pc1.
        config.set("search_type", 11);
        config.set("search_kw", "comp");

        PagingLoadResult<Device> found = inventory.getDevices(config);
        assertEquals(1, found.getTotalLength());
        Device pc = found.getData().get(0);
        assertEquals("pc1", pc.getName());
        assertEquals(1, pc.getType().getCode());
        assertEquals("Computer", pc.getType().getName());
        // A device that comes from an agent's scan is not flagged as manual.
        assertFalse(pc.isManual());
    }

    /**
     * Both computers have Foo, so there is one software title with two installations. A count of 1
     * is below 2 (under-licensed), 2 equals 2 (in compliance) and 3 is above 2 (over-licensed).
     */
    @Test
    public void licenceCountsCompareLicencesWithInstallations() throws Exception {
        AgentInfo agent = scan("pc1", "10.1.1.5/24", "Foo");
        scan("pc2", "10.1.1.6/24", "Foo");
        InventoryServiceImpl inventory = signedIn(new InventoryServiceImpl(), "admin", 0);
        assertEquals(1, inventory.getTotalSoftwareCount());
        // no licence count kept yet: the software is in none of the counts
        assertEquals(0, inventory.getUnderLicensedSoftwareCount() + inventory.getOverLicensedSoftwareCount()
                + inventory.getInComplianceSoftwareCount());

        CustomerSoftwareInfo licence = new CustomerSoftwareInfo();
        // The licence refers to the stored software as read from pc1's installed list.
        licence.setSoftware(inventory.getSoftwaresByDevice(agent.getAgentID()).get(0).getSoftware());
        licence.setLicenseCount(1);
        assertTrue(inventory.updateLicenseInfo(licence));
        assertEquals(1, inventory.getUnderLicensedSoftwareCount());
        assertEquals("Foo", inventory.getUnderLicensedSoftwares(new BasePagingLoadConfig(0, 50)).getData().get(0).getSoftware().getName());
        licence.setLicenseCount(2);
        inventory.updateLicenseInfo(licence);
        assertEquals(0, inventory.getUnderLicensedSoftwareCount());
        assertEquals(1, inventory.getInComplianceSoftwareCount());
        licence.setLicenseCount(3);
        inventory.updateLicenseInfo(licence);
        assertEquals(1, inventory.getOverLicensedSoftwareCount());
    }

    /**
     * Builds a type 3 deployment with one wake-on-LAN task for eth0's scanned MAC, aimed at the
     * one given agent, that runs now.
     */
    private static Deployment deployment(AgentInfo agent) {
        Deployment d = new Deployment();
        d.setName("Wake pc1");
        d.setType((short) 3);
        WakeOnLanTask task = new WakeOnLanTask();
        task.setMac("02:FC:00:00:00:01");
        d.setTasks(new ArrayList<Task>(Arrays.asList((Task) task)));
        AgentsTarget target = new AgentsTarget();
        target.setComputers(new ArrayList<AgentInfo>(Arrays.asList(agent)));
        d.setTargets(new ArrayList<TaskTarget>(Arrays.asList((TaskTarget) target)));
        d.setTriggerData(TaskTriggerData.NOW);
        return d;
    }

    @Test
    public void deploymentIsQueuedForEachTargetAgent() throws Exception {
        AgentInfo agent = scan("pc1", "10.1.1.5/24");
        TaskServiceImpl tasks = signedIn(new TaskServiceImpl(), "admin", 0);
        // addDeploy reports its outcome as the string "succeed" or "failed".
        assertEquals("succeed", tasks.addDeploy(deployment(agent)));

        // Lists deployments of type 3, the type that deployment() sets.
        PagingLoadResult<Deployment> deployments = tasks.getDeployments((short) 3, new BasePagingLoadConfig(0, 50));
        assertEquals(1, deployments.getTotalLength());
        Deployment stored = deployments.getData().get(0);
        assertEquals("admin", stored.getOwner());
        Task4Agent queued = tasks.getTasksDetailInfo(stored.getId(), new BasePagingLoadConfig(0, 50)).getData().get(0);
        assertEquals(agent.getAgentID(), queued.getAgentID());
        assertEquals("pc1", queued.getDeviceName());
        // The new per-agent entry has status 0, and its device name is copied from the agent.
        assertEquals(0, queued.getStatus());
        assertEquals("succeed", tasks.deleteDeployment(stored.getId()));
        assertEquals(0, tasks.getDeployments((short) 3, new BasePagingLoadConfig(0, 50)).getTotalLength());

        // no user in the session: nothing is queued
        assertEquals("failed", signedIn(new TaskServiceImpl(), null, 0).addDeploy(deployment(agent)));
    }

    @Test
    public void scheduledDeploymentGoesToItsAgentsWhenItsTriggerFires() throws Exception {
        AgentInfo agent = scan("pc1", "10.1.1.5/24");
        // DesktopService is created on this Bayeux server so that fired deployments are broadcast
        // where the listener below can see them.
        BayeuxServerImpl bayeux = new BayeuxServerImpl();
        bayeux.start();
        new DesktopService(bayeux);
        final List<Object> sent = new ArrayList<Object>();
        final List<Object> triggers = new ArrayList<Object>();
        bayeux.getChannel(DesktopService.BROADCAST_CHANNEL).addListener(new ServerChannel.MessageListener() {
            public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
                String xml = (String) message.getDataAsMap().get("data");
                // The broadcast data is the deployment as XML; only its trigger's class is kept.
                triggers.add(((Deployment) ObjectXMLConvertor.getInstance().fromXML(xml)).getTriggerData().getClass());
                // last, as the test waits on it
                sent.add(message.getDataAsMap().get("deploymentID"));
                return true;
            }
        });
        TaskServiceImpl tasks = signedIn(new TaskServiceImpl(), "admin", 0);
        Calendar at = Calendar.getInstance();
        // The trigger is set 3 s ahead, to the second.
        at.add(Calendar.SECOND, 3);
        TaskTriggerDataOnce once = new TaskTriggerDataOnce();
        once.setStartDate(at.getTime());
        once.setStartTime(new TaskTriggerData.TaskStartTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
        Deployment d = deployment(agent);
        d.setTriggerData(once);
        assertEquals("succeed", tasks.addDeploy(d));
        // Right after addDeploy nothing has been sent, because the trigger is still about 3 s
        // away.
        assertTrue(sent.isEmpty());
        // Polls every 100 ms, up to 100 times (10 s), until the broadcast arrives.
        for (int i = 0; i < 100 && sent.isEmpty(); i++)
            Thread.sleep(100);
        // The broadcast carries the deployment ID as a string.
        assertEquals(Arrays.asList((Object) String.valueOf(d.getId())), sent);
        // Allows one second below the planned time, since the trigger keeps only whole seconds.
        assertTrue(System.currentTimeMillis() >= at.getTimeInMillis() - 1000);
        // at each firing the agents get the deployment as one that runs now; it keeps its own trigger
        assertEquals(Arrays.asList((Object) TaskTriggerDataNow.class), triggers);
        assertTrue(d.getTriggerData() == once);

        // a deleted deployment leaves the scheduler
        TaskTriggerDataDaily daily = new TaskTriggerDataDaily();
        daily.setStartDate(new Date());
        d.setTriggerData(daily);
        tasks.addDeploy(d);
        // The scheduler names its tasks by the deployment ID as a string.
        assertTrue(Arrays.asList(_scheduler.getTaskNames()).contains(String.valueOf(d.getId())));
        tasks.deleteDeployment(d.getId());
        assertFalse(Arrays.asList(_scheduler.getTaskNames()).contains(String.valueOf(d.getId())));
        // Stops this test's Bayeux server; the shared scheduler stays up for the other tests.
        bayeux.stop();
    }

    /**
     * Marks an agent of customer 0 as connected by handing AgentsManager a register message, or as
     * gone by removing it; IDs travel as strings.
     */
    private static void online(AgentInfo agent, boolean online) {
        HashMap<String, Object> register = new HashMap<String, Object>();
        register.put("agentID", String.valueOf(agent.getAgentID()));
        register.put("customerID", "0");
        if (online)
            AgentsManager.INSTANCE.onReceived(register);
        else
            AgentsManager.INSTANCE.onClientRemoved(String.valueOf(agent.getAgentID()), "0");
    }

    @Test
    public void wakeOnLanGoesThroughAnOnlineAgentOfTheSameSubnet() throws Exception {
        AgentInfo near = scan("pc1", "10.1.1.5/24");
        AgentInfo far = scan("pc2", "10.2.2.5/24");
        online(near, true);
        online(far, true);
        TaskServiceImpl tasks = signedIn(new TaskServiceImpl(), "admin", 0);
        IP sleeping = new IP();
        sleeping.setIp("10.1.1.77");
        sleeping.setMask("255.255.255.0");

        assertTrue(tasks.wakeUpComputer(sleeping, "AA:BB:CC:DD:EE:FF"));
        // wakeUpComputer stores a deployment of type 12 that targets the chosen agent.
        Deployment wake = tasks.getDeployments((short) 12, new BasePagingLoadConfig(0, 50)).getData().get(0);
        AgentInfo proxy = ((AgentsTarget) wake.getTargets().get(0)).getComputers().get(0);
        assertEquals(near.getAgentID(), proxy.getAgentID());
        assertEquals("\"${AGENT_HOME}/tools/mc-wol.exe\" AA:BB:CC:DD:EE:FF",
                ((WakeOnLanTask) wake.getTasks().get(0)).getCommandLines(6.1).get(0).toString());

        IP elsewhere = new IP();
        elsewhere.setIp("10.9.9.9");
        elsewhere.setMask("255.255.255.0");
        assertFalse(tasks.wakeUpComputer(elsewhere, "AA:BB:CC:DD:EE:FF"));
        online(near, false);
        // With near offline, only far is left, and it is in another subnet, so this fails too.
        assertFalse(tasks.wakeUpComputer(sleeping, "AA:BB:CC:DD:EE:FF"));
    }

    @Test
    public void deviceIsLinkedToATicket() throws Exception {
        AgentInfo agent = scan("pc1", "10.1.1.5/24");
        Ticket ticket = new Ticket();
        ticket.setSubject("Printer jammed");
        ticket.setCreator(_admin);
        // The ticket is made through the ticket DAO of customer 0, created by the base class's
        // admin.
        long ticketID = com.fentenia.server.DaoManager.getInstance().getTicketDao(0).addTicket(ticket, _admin).getID();
        InventoryServiceImpl inventory = signedIn(new InventoryServiceImpl(), "admin", 0);
        Device device = new Device();
        // Only the ID is set; the name asserted below comes from the stored inventory.
        device.setId(agent.getAgentID());

        assertEquals("succeed", inventory.addTicketAssets(ticketID, Arrays.asList(device)));
        List<Device> assets = inventory.getTicketAssets(ticketID);
        assertEquals(1, assets.size());
        assertEquals("pc1", assets.get(0).getName());
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, 50);
        // Asset tickets are looked up by the "deviceID" key of the load config.
        config.set("deviceID", agent.getAgentID());
        PagingLoadResult<ModelTicket> tickets = inventory.getAssetTickets(config);
        assertEquals(1, tickets.getTotalLength());
        assertEquals("Printer jammed", tickets.getData().get(0).getTicket().getSubject());
    }

    @Test
    public void usersOfTheCustomerAreAddedChangedAndSignIn() throws Exception {
        // Users are added and changed through MainServiceImpl, and sign-in is checked directly
        // against the customer DAO.
        MainServiceImpl main = signedIn(new MainServiceImpl(), "admin", 0);
        User user = new User();
        user.setName("eve");
        user.setRole(3);
        user.setPassword("5f933566e6a228758725650790720349");
        assertTrue(main.addUser(user));
        // the unlicensed edition counts one user as staff, and the administrator is that one
        User tech = new User();
        tech.setName("tech");
        tech.setRole(2);
        // A user with role 2 is refused.
        assertFalse(main.addUser(tech));
        // The customer name is set by SQL so that getUsers can be seen returning it on each user.
        _db.execute("UPDATE customer_t SET customer_name_c='Acme' WHERE customer_id_c=0");
        PagingLoadResult<User> users = main.getUsers(new BasePagingLoadConfig(0, 50));
        assertEquals(2, users.getTotalLength());
        // The admin is listed first, so eve is at index 1.
        User stored = users.getData().get(1);
        assertEquals("eve", stored.getName());
        assertEquals("Acme", stored.getCustomerName());

        User changed = new User();
        changed.setName("eve2");
        changed.setRole(1);
        // Changing eve to role 1 is refused, while the same change with role 3 goes through and
        // renames her.
        assertFalse(main.modifyUser(stored, changed));
        changed.setRole(3);
        assertTrue(main.modifyUser(stored, changed));
        User signIn = new User();
        signIn.setName("eve2");
        signIn.setPassword("5f933566e6a228758725650790720349");
        // Sign-in uses the new name and the same stored password value, and gets back the role set
        // by modifyUser.
        assertEquals(3, DaoManager.getInstance().getCustomerDao().login(signIn).getRole());
        signIn.setPassword("wrong");
        assertNull(DaoManager.getInstance().getCustomerDao().login(signIn));
        assertTrue(main.getCustomer(0) instanceof DesktopCustomer);
    }

    @Test
    public void userIsDeletedButNotTheSignedInOne() throws Exception {
        MainServiceImpl main = signedIn(new MainServiceImpl(), "admin", 0);
        User user = new User();
        user.setName("eve");
        user.setRole(3);
        assertTrue(main.addUser(user));
        List<User> users = main.getUsers(new BasePagingLoadConfig(0, 50)).getData();

        // users.get(1) is eve and users.get(0) is the admin, as listed before the delete.
        assertTrue(main.deleteUser(users.get(1)));
        assertEquals("admin", main.getUsers(new BasePagingLoadConfig(0, 50)).getData().get(0).getName());
        assertEquals(1, main.getUsers(new BasePagingLoadConfig(0, 50)).getTotalLength());
        // The admin is the signed-in user, and deleting that user is refused.
        assertFalse(main.deleteUser(users.get(0)));
    }
}
