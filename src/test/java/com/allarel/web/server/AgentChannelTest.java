/*
 * Starts an embedded Tomcat on a free port with src/main/webapp and a fresh test database,
 * registers two agents over HTTP, then connects each as a cometd long-polling client that answers
 * requests the way an agent would. Signed-in service implementations and the remote-desktop
 * controller then drive the server. Each agent's messages are collected in arrival order, so the
 * test reads them by index, and a latch counts the first agent's uploads.
 */
package com.allarel.web.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allarel.inventory.Computer;
import com.allarel.inventory.IP;
import com.allarel.remote.controller.util.GetServerData;
import com.allarel.task.Deployment;
import com.allarel.task.WakeOnLanTask;
import com.allarel.web.client.WinEventLoadConfig;
import com.allarel.web.common.AgentInfo;
import com.allarel.web.common.Response;
import com.common.server.TestDatabase;
import com.fentenia.server.ServerTestBase;
import com.fentenia.server.ObjectXMLConvertor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;
import org.junit.Test;

/**
 * Agents as web.xml wires them, in an embedded container: they register at AgentServlet.hd and on
 * the cometd service channel; a scan and an event-log request reach the addressed agent only, the
 * scan it uploads is stored, and its answer reaches the waiting service call; the remote-desktop
 * controller's requests reach the agent through RemoteImageServlet.hd and the screen it sends comes
 * back; a wake-on-LAN that runs now reaches its proxy agent.
 */
public class AgentChannelTest {
    /**
     * Root URL of the deployed web app with a trailing slash, set once Tomcat has its port; post
     * and the agent clients build their URLs on it.
     */
    private String _base;

    /**
     * Posts form parameters to AgentServlet.hd, fails unless the status is 200, and returns the
     * body as text; a register request answers with the agent's id.
     */
    private String post(String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(_base + "AgentServlet.hd").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(params.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    /** An agent: registered, connected, answering scan and winevent as an agent does. */
    private BayeuxClient agent(HttpClient http, final String id, final List<Map<String, Object>> received, final CountDownLatch uploaded)
            throws Exception {
        // Every agent client shares the single HttpClient, which must be started before the first
        // handshake.
        final BayeuxClient client = new BayeuxClient(_base + "cometd", LongPollingTransport.create(null, http));
        client.handshake();
        assertTrue(client.waitFor(10000, BayeuxClient.State.CONNECTED));
        // Counts down on the subscribe acknowledgment, so the register message goes out only once
        // this client's /agent/comet subscription is confirmed.
        final CountDownLatch subscribed = new CountDownLatch(1);
        client.getChannel(Channel.META_SUBSCRIBE).addListener(new ClientSessionChannel.MessageListener() {
            public void onMessage(ClientSessionChannel channel, Message message) {
                subscribed.countDown();
            }
        });
        client.getChannel("/agent/comet").subscribe(new ClientSessionChannel.MessageListener() {
            public void onMessage(ClientSessionChannel channel, Message message) {
                // Every message is recorded before it is handled, so indexes in received follow
                // the order the server sent them.
                Map<String, Object> msg = message.getDataAsMap();
                received.add(msg);
                try {
                    if ("scan".equals(msg.get("action"))) {
                        // A scan request is answered by uploading DesktopJobsTest's hardware text
                        // under this agent's id, and only then is the latch counted down.
                        post("action=upload&customerID=0&agentID=" + id + "&hardware="
                                + URLEncoder.encode(DesktopJobsTest.hardware("pc1", "10.1.1.5/24"), "UTF-8"));
                        uploaded.countDown();
                    } else if ("winevent".equals(msg.get("action"))) {
                        // The reply sends back the request's callID and echoes the requested logs,
                        // which the test later finds in the service's response.
                        Map<String, Object> reply = new HashMap<String, Object>();
                        reply.put("action", "return");
                        reply.put("callID", msg.get("callID"));
                        reply.put("successful", true);
                        reply.put("value", "disk full, " + msg.get("logs"));
                        client.getChannel("/service/irdesktop/comet").publish(reply);
                    } else if ("screenshot".equals(msg.get("action")) && "start".equals(msg.get("cmd"))) {
                        // A start command gets a 3 by 2 grey PNG uploaded to RemoteImageServlet.hd
                        // under the agent's id, counting the latch down a second time.
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_GRAY), "png", png);
                        HttpURLConnection conn = (HttpURLConnection) new URL(_base + "RemoteImageServlet.hd?action=upload&id=" + id)
                                .openConnection();
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "image/png");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(png.toByteArray());
                        }
                        assertEquals(200, conn.getResponseCode());
                        uploaded.countDown();
                    }
                } catch (Exception e) {
                    // The listener interface cannot throw checked exceptions, so failures are
                    // wrapped in an unchecked one.
                    throw new IllegalStateException(e);
                }
            }
        });
        assertTrue(subscribed.await(10, TimeUnit.SECONDS));
        // Registers on the service channel with the agent's id and customer 0.
        Map<String, Object> register = new HashMap<String, Object>();
        register.put("action", "register");
        register.put("agentID", id);
        register.put("customerID", "0");
        client.getChannel("/service/irdesktop/comet").publish(register);
        return client;
    }

    /**
     * Polls every 50 ms for up to 20 seconds until the latch reaches count, and returns whether it
     * did; unlike await, this can stop at an intermediate value such as 1 of 2.
     */
    private static boolean waitFor(CountDownLatch latch, long count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; latch.getCount() > count && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        return latch.getCount() == count;
    }

    @Test
    public void requestsReachTheirAgentAndItsAnswersComeBack() throws Exception {
        // The database is dropped in the finally block.
        TestDatabase db = TestDatabase.create();
        File home = Files.createTempDirectory("desktop-home").toFile();
        // catalina.home and the base directory both point at a fresh temporary folder; port 0
        // makes the container bind a free port, read back below.
        System.setProperty("catalina.home", home.getPath());
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(home.getPath());
        tomcat.setPort(0);
        HttpClient http = new HttpClient();
        try {
            Context ctx = tomcat.addWebapp("/desktop", new File("src/main/webapp").getAbsolutePath());
            ((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
            tomcat.start();
            _base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/desktop/";
            http.start();

            // The two MACs give two ids, and registering the first MAC and name again returns the
            // same id.
            String id = post("action=register&customerID=0&mac=02:FC:00:00:00:01&deviceName=pc1").trim();
            String otherID = post("action=register&customerID=0&mac=02:FC:00:00:00:02&deviceName=pc2").trim();
            assertEquals(id, post("action=register&customerID=0&mac=02:FC:00:00:00:01&deviceName=pc1").trim());
            List<Map<String, Object>> received = new CopyOnWriteArrayList<Map<String, Object>>();
            List<Map<String, Object>> receivedByOther = new CopyOnWriteArrayList<Map<String, Object>>();
            // The latch expects two uploads, the scan and the screen: waitFor checks it at 1 after
            // the scan and at 0 after the screen.
            CountDownLatch uploaded = new CountDownLatch(2);
            agent(http, id, received, uploaded);
            // The second agent gets its own list and latch; its list must stay empty to the end.
            agent(http, otherID, receivedByOther, new CountDownLatch(1));

            // ServerTestBase signs the service in as admin for customer 0.
            InventoryServiceImpl inventory = ServerTestBase.signedIn(new InventoryServiceImpl(), "admin", 0);
            inventory.scan(Long.parseLong(id));
            assertTrue(waitFor(uploaded, 1));
            Computer computer = inventory.getComputer(Long.parseLong(id));
            // The stored processor name comes from the hardware text the agent uploaded.
            assertEquals("Intel Xeon E5", computer.getComponent("PROCESSORS").getName());

            WinEventLoadConfig config = new WinEventLoadConfig();
            AgentInfo agent = new AgentInfo();
            agent.setAgentID(Long.parseLong(id));
            config.setAgentInfo(agent);
            config.setLogs(new String[] { "System", "Application" });
            config.setDays(2);
            long start = System.currentTimeMillis();
            // getEvents returns only with the agent's reply, and the elapsed-time check shows it
            // came well within 20 seconds.
            Response events = ServerTestBase.signedIn(new WinEventServiceImpl(), "admin", 0).getEvents(config);
            assertTrue(events.isSuccessful());
            assertEquals("disk full, System,Application", events.getValue());
            assertTrue(System.currentTimeMillis() - start < 20000);
            // By now the agent has the scan and the winevent request, at indexes 0 and 1.
            assertEquals(2, received.size());

            GetServerData controller = new GetServerData(_base + "RemoteImageServlet.hd", id);
            // No image exists before the controller starts.
            assertNull(controller.getImage());
            // Starting with color off shows up as the third message, with cmd start and color
            // false.
            controller.start(false, 100);
            assertTrue(waitFor(uploaded, 0));
            assertEquals("start", received.get(2).get("cmd"));
            assertEquals("false", received.get(2).get("color"));
            BufferedImage screen = controller.getImage();
            assertEquals(3, screen.getWidth());
            assertEquals(2, screen.getHeight());
            // The events use the text format ControlEngine produces.
            controller.sendEvents("M,2,1;P,65");
            controller.stop();
            IP ip = new IP();
            ip.setIp("10.1.1.9");
            ip.setMask("255.255.255.0");
            // The wake-on-LAN runs now, and its deployment goes to a proxy agent, making the sixth
            // message.
            assertTrue(ServerTestBase.signedIn(new TaskServiceImpl(), "admin", 0).wakeUpComputer(ip, "AA:BB:CC:DD:EE:FF"));
            // Waits up to 10 seconds for the events, stop and wake messages at indexes 3 to 5.
            for (long end = System.currentTimeMillis() + 10000; received.size() < 6 && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
            }
            assertEquals("M,2,1;P,65", received.get(3).get("events"));
            assertEquals("stop", received.get(4).get("cmd"));
            // After stop the controller no longer holds an image.
            assertNull(controller.getImage());
            // The wake message carries the deployment as XML in data; rebuilt here, its first
            // task's command line holds the target MAC.
            Deployment wake = (Deployment) ObjectXMLConvertor.getInstance().fromXML((String) received.get(5).get("data"));
            assertEquals("\"${AGENT_HOME}/tools/mc-wol.exe\" AA:BB:CC:DD:EE:FF",
                    ((WakeOnLanTask) wake.getTasks().get(0)).getCommandLines(6.1).get(0).toString());
            assertTrue(receivedByOther.isEmpty());
            // the register message marked the agent online
            try (Connection conn = db.getConnection();
                    PreparedStatement ps = conn.prepareStatement("SELECT status_c FROM agent_t WHERE agent_id_c=?")) {
                ps.setLong(1, Long.parseLong(id));
                ResultSet rs = ps.executeQuery();
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        } finally {
            // The client, the container and the database are shut down even when an assertion
            // fails.
            http.stop();
            tomcat.stop();
            tomcat.destroy();
            db.drop();
        }
    }
}
