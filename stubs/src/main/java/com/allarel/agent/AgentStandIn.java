package com.allarel.agent;

import com.allarel.alert.Alert;
import com.allarel.task.CmdTask;
import com.allarel.task.CommandLine;
import com.allarel.task.Deployment;
import com.allarel.task.Task;
import com.allarel.util.ProcessUtils;
import com.fentenia.server.ObjectXMLConvertor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;

/**
 * STAND-IN for the desktop part's agent, which runs on the customers' (Windows) computers and is
 * not part of this program. It does what the server expects of an agent, on this machine:
 * registers at AgentServlet.hd, joins the cometd channels (register message on the service
 * channel, broadcasts on /agent/comet), answers "scan" by uploading this machine's inventory in the
 * form HardwareParserLinux, SoftwareParser read (a dmidecode-style dump written from /proc and
 * /etc, "ip addr", the disks of /proc/partitions, the input devices, the CD drives, screens and
 * printers where there are any, the installed Debian packages), and answers
 * "winevent" with this machine's journal (or its package log where there is no journal). Run it against a running server:
 *
 * <pre>
 * java -cp ... com.allarel.agent.AgentStandIn http://127.0.0.1:8181/desktop [customerID]
 * </pre>
 * For the remote desktop ("screenshot" with cmd start, event, stop) it sends this machine's screen
 * (java.awt.Robot, e.g. under Xvfb; without a display a drawn image) to RemoteImageServlet.hd and
 * plays the controller's input events on it. It runs the agent's own jobs: a "deploy" of a task
 * that runs now runs the task's command lines, with ${AGENT_HOME} the folder of the system
 * property agent.home (stubs/agent: its tools are stand-ins of the Windows tools), and every
 * minute HarddiskFreeSpaceMonitor checks the free space against agent.diskFreeThreshold percent
 * (10) through cscript (stubs/bin on the PATH holds a stand-in); the alerts it raises are printed.
 */
public class AgentStandIn {
    private final String _server;
    private final String _customerID;
    private String _agentID;
    private BayeuxClient _client;
    private volatile Thread _capture;
    private Robot _robot;
    private final Set<Integer> _keysDown = new HashSet<Integer>();
    private int _pointerX;
    private int _pointerY;

    public AgentStandIn(String server, String customerID) {
        _server = server;
        _customerID = customerID;
    }

    public static void main(String[] args) throws Exception {
        AgentStandIn agent = new AgentStandIn(args[0], args.length > 1 ? args[1] : "0");
        agent.start();
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("action", "register");
        info.put("customerID", _customerID);
        info.put("mac", mac());
        info.put("deviceName", InetAddress.getLocalHost().getHostName());
        info.put("domain", "");
        info.put("machineType", System.getProperty("os.name") + " " + System.getProperty("os.arch"));
        info.put("domainRole", "Standalone Workstation");
        info.put("version", "stand-in");
        info.put("buildNumber", "1");
        _agentID = post(info).trim();
        log("registered as agent " + _agentID);

        HttpClient http = new HttpClient();
        http.start();
        _client = new BayeuxClient(_server + "/cometd", LongPollingTransport.create(null, http));
        _client.handshake();
        if (!_client.waitFor(10000, BayeuxClient.State.CONNECTED)) {
            throw new IOException("no cometd connection to " + _server);
        }
        _client.getChannel("/agent/comet").subscribe(new ClientSessionChannel.MessageListener() {
            public void onMessage(ClientSessionChannel channel, Message message) {
                onCommand(message.getDataAsMap());
            }
        });
        Map<String, Object> register = new HashMap<String, Object>();
        register.put("action", "register");
        register.put("agentID", _agentID);
        register.put("customerID", _customerID);
        register.put("version", "stand-in");
        register.put("buildNumber", "1");
        _client.getChannel("/service/irdesktop/comet").publish(register);
        log("connected; waiting for commands");

        final HarddiskFreeSpaceMonitor monitor = new HarddiskFreeSpaceMonitor(Integer.getInteger("agent.diskFreeThreshold", 10));
        Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
            public void run() {
                monitor.run();
                for (Alert alert : Alerter.getInstance().takeAlerts()) {
                    log("alert: " + alert.getComments());
                }
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    private void onCommand(Map<String, Object> msg) {
        try {
            String action = (String) msg.get("action");
            log("command: " + ("deploy".equals(action) ? "deploy " + msg.get("deploymentID") : msg));
            if ("scan".equals(action)) {
                Map<String, String> scan = new LinkedHashMap<String, String>();
                scan.put("action", "upload");
                scan.put("customerID", _customerID);
                scan.put("agentID", _agentID);
                scan.put("hardware", hardware());
                scan.put("software", run("dpkg-query", "-W", "-f=DisplayName=${Package}\\nVersion=${Version}\\nPublisher=${Maintainer}\\n\\n"));
                log("scan uploaded: " + post(scan));
            } else if ("winevent".equals(action)) {
                Map<String, Object> reply = new HashMap<String, Object>();
                reply.put("action", "return");
                reply.put("callID", msg.get("callID"));
                reply.put("successful", true);
                String events = run("journalctl", "--no-pager", "-q", "-n", "50", "--since", "-" + msg.get("days") + "d");
                if (events.trim().length() == 0 && new File("/var/log/dpkg.log").exists()) {
                    // no journal here (a container): the package log is this machine's event log
                    events = run("tail", "-n", "50", "/var/log/dpkg.log");
                }
                reply.put("value", events);
                reply.put("message", "logs " + msg.get("logs"));
                _client.getChannel("/service/irdesktop/comet").publish(reply);
                log("event log sent");
            } else if ("screenshot".equals(action)) {
                screen(msg);
            } else if ("deploy".equals(action)) {
                Deployment deployment = (Deployment) ObjectXMLConvertor.getInstance().fromXML((String) msg.get("data"));
                for (Task task : deployment.getTasks()) {
                    if (task instanceof CmdTask) {
                        // the stand-in stands for a Windows 7 computer (6.1)
                        for (CommandLine line : ((CmdTask) task).getCommandLines(6.1)) {
                            List<String> cmd = new ArrayList<String>();
                            cmd.add(line.getExe().replace("\"", "").replace("${AGENT_HOME}", System.getProperty("agent.home", "stubs/agent")));
                            if (line.getParams() != null) {
                                cmd.addAll(line.getParams());
                            }
                            log("ran " + cmd + ": exit " + ProcessUtils.exec(System.out, cmd));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remote desktop: start sends the screen every interval milliseconds, stop ends it, event
     * plays the controller's input events (see ControlEngine).
     */
    private void screen(Map<String, Object> msg) throws Exception {
        String cmd = (String) msg.get("cmd");
        if ("start".equals(cmd)) {
            final boolean color = !"false".equals(msg.get("color"));
            final int interval = msg.get("interval") == null ? 400 : Integer.parseInt((String) msg.get("interval"));
            if (_robot == null && !GraphicsEnvironment.isHeadless()) {
                _robot = new Robot();
            }
            Thread capture = new Thread("screen") {
                public void run() {
                    while (_capture == this) {
                        try {
                            upload(capture(color));
                            Thread.sleep(interval);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            };
            capture.setDaemon(true);
            _capture = capture;
            capture.start();
            log("sending the screen every " + interval + " ms" + (_robot == null ? " (drawn: no display)" : ""));
        } else if ("stop".equals(cmd)) {
            _capture = null;
            log("screen stopped");
        } else if ("event".equals(cmd)) {
            for (String event : ((String) msg.get("events")).split(";")) {
                try {
                    input(event.split(","));
                } catch (IllegalArgumentException e) {
                    log("input " + event + " not played: " + e.getMessage());
                }
            }
        }
    }

    private BufferedImage capture(boolean color) {
        BufferedImage image;
        if (_robot != null) {
            image = _robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
        } else {
            image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(40, 90, 160));
            g.fillRect(0, 0, 800, 600);
            g.setColor(Color.WHITE);
            g.drawString("agent " + _agentID + " (no display), " + new Date(), 20, 30);
            g.drawLine(_pointerX - 10, _pointerY, _pointerX + 10, _pointerY);
            g.drawLine(_pointerX, _pointerY - 10, _pointerX, _pointerY + 10);
            g.dispose();
        }
        if (!color) {
            BufferedImage grey = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            grey.getGraphics().drawImage(image, 0, 0, null);
            image = grey;
        }
        return image;
    }

    private void upload(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpURLConnection conn = (HttpURLConnection) new URL(_server + "/RemoteImageServlet.hd?action=upload&id=" + _agentID).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "image/png");
        OutputStream out = conn.getOutputStream();
        out.write(png.toByteArray());
        out.close();
        if (conn.getResponseCode() != 200) {
            throw new IOException("RemoteImageServlet.hd answered " + conn.getResponseCode());
        }
    }

    /**
     * One event: M,x,y; D,x,y,button; U,x,y,button; W,x,y,rotations; P,keycode; R,keycode (-1:
     * every key still down).
     */
    private void input(String[] e) {
        log("input " + String.join(",", e));
        if (e.length > 2) {
            _pointerX = Integer.parseInt(e[1]);
            _pointerY = Integer.parseInt(e[2]);
        }
        if (_robot == null) {
            return;
        }
        if (e.length > 2) {
            _robot.mouseMove(_pointerX, _pointerY);
        }
        int n = Integer.parseInt(e[e.length - 1]);
        if ("D".equals(e[0])) {
            _robot.mousePress(InputEvent.getMaskForButton(n));
        } else if ("U".equals(e[0])) {
            _robot.mouseRelease(InputEvent.getMaskForButton(n));
        } else if ("W".equals(e[0])) {
            _robot.mouseWheel(n);
        } else if ("P".equals(e[0])) {
            _robot.keyPress(n);
            _keysDown.add(n);
        } else if ("R".equals(e[0]) && n == -1) {
            for (int key : _keysDown) {
                _robot.keyRelease(key);
            }
            _keysDown.clear();
        } else if ("R".equals(e[0])) {
            _robot.keyRelease(n);
            _keysDown.remove(n);
        }
    }

    /**
     * The inventory document: the DMI dump, the classes it fills and the command outputs.
     */
    String hardware() throws IOException {
        StringBuilder xml = new StringBuilder("<inventory>\n<dmiData><![CDATA[" + dmiDump() + "]]></dmiData>\n");
        String os = osRelease().get("PRETTY_NAME");
        xml.append("<class name=\"com.allarel.inventory.Computer\" dmiType=\"1\">")
                .append(field("name", InetAddress.getLocalHost().getHostName()))
                .append(field("displayName", InetAddress.getLocalHost().getHostName()))
                .append("<field name=\"manufacturer\" attr=\"Manufacturer\"/><field name=\"model\" attr=\"Product Name\"/>")
                .append("<field name=\"identifyingNumber\" attr=\"Serial Number\"/>")
                .append(field("systemType", System.getProperty("os.arch")))
                .append(field("memory", String.valueOf(1024 * firstNumber(read("/proc/meminfo")))))
                .append("</class>\n");
        xml.append("<class name=\"com.allarel.inventory.LinuxOS\" dmiType=\"1\">").append(field("name", os))
                .append(field("version", System.getProperty("os.version"))).append("</class>\n");
        xml.append("<class name=\"com.allarel.inventory.BIOS\" dmiType=\"0\" mKey=\"BIOS\" exist=\"1\">")
                .append("<field name=\"name\" attr=\"Vendor\"/><field name=\"manufacturer\" attr=\"Vendor\"/><field name=\"version\" attr=\"Version\"/>")
                .append("</class>\n");
        xml.append("<class name=\"com.allarel.inventory.Motherboard\" dmiType=\"2\" mKey=\"MOTHERBOARD\" exist=\"1\">")
                .append("<field name=\"name\" attr=\"Product Name\"/><field name=\"product\" attr=\"Product Name\"/>")
                .append("<field name=\"manufacturer\" attr=\"Manufacturer\"/><field name=\"version\" attr=\"Version\"/>")
                .append("</class>\n");
        xml.append("<class name=\"com.allarel.inventory.Processor\" dmiType=\"4\" mKey=\"PROCESSORS\">")
                .append("<field name=\"name\" attr=\"Version\"/><field name=\"manufacturer\" attr=\"Manufacturer\"/>")
                .append("<field name=\"family\" attr=\"Family\"/><field name=\"speed\" attr=\"Current Speed\"/>")
                .append("<field name=\"numberOfCores\" attr=\"Core Count\"/><field name=\"socketDesignation\" attr=\"Socket Designation\"/>")
                .append("<field name=\"status\" attr=\"Status\"/></class>\n");
        xml.append(commandClass("HardDisk", "HARDDISK", "fdisk -l", disks()));
        xml.append(commandClass("NetworkAdapter", "NETWORK_ADAPTER", "ip addr", run("ip", "addr")));
        String input = read("/proc/bus/input/devices");
        xml.append(commandClass("Keyboard", "KEYBOARD\" exist=\"1", "input", input))
                .append(commandClass("PointingDevice", "POINTING_DEVICE\" exist=\"1", "input", input));
        if (new File("/proc/sys/dev/cdrom/info").exists()) {
            xml.append(commandClass("CDRom", "CD_ROM", "cdrom", read("/proc/sys/dev/cdrom/info")));
        }
        if (System.getenv("DISPLAY") != null && new File("/usr/bin/xrandr").exists()) {
            xml.append(commandClass("Monitor", "MONITOR", "xrandr", run("xrandr")));
        }
        if (new File("/usr/bin/lpstat").exists()) {
            xml.append(commandClass("Printer", "PRINTER", "lpstat -v", run("lpstat", "-v")));
        }
        if (new File("/usr/bin/lspci").exists()) {
            String pci = run("lspci");
            xml.append(commandClass("Sound", "SOUND", "lspci", pci)).append(commandClass("Video", "VIDEO", "lspci", pci));
        }
        return xml.append("</inventory>\n").toString();
    }

    private static String field(String name, String text) {
        return "<field name=\"" + name + "\" cmd=\"1\"><![CDATA[" + text + "]]></field>";
    }

    /**
     * key may carry further attributes of the class element (exist="1": the first one only).
     */
    private static String commandClass(String name, String key, String cmd, String output) {
        return "<class name=\"com.allarel.inventory." + name + "\" cmd=\"" + cmd + "\" mKey=\"" + key + "\"><cmdData cmd=\"" + cmd
                + "\"><![CDATA[" + output + "]]></cmdData></class>\n";
    }

    /**
     * What dmidecode would print, from what this machine shows without firmware tables: values it
     * doesn't show are "Not Specified", as dmidecode writes them.
     */
    String dmiDump() throws IOException {
        StringBuilder dmi = new StringBuilder("# dmidecode-style dump of the agent stand-in\n");
        dmi.append("Handle 0x0000, DMI type 0, 24 bytes\nBIOS Information\n\tVendor: Not Specified\n\tVersion: Not Specified\n\n");
        dmi.append("Handle 0x0001, DMI type 1, 27 bytes\nSystem Information\n\tManufacturer: Not Specified\n\tProduct Name: Not Specified\n")
                .append("\tSerial Number: Not Specified\n\n");
        dmi.append("Handle 0x0002, DMI type 2, 15 bytes\nBase Board Information\n\tManufacturer: Not Specified\n")
                .append("\tProduct Name: Not Specified\n\tVersion: Not Specified\n\n");
        // one type 4 section per physical processor of /proc/cpuinfo
        Map<String, Map<String, String>> cpus = new LinkedHashMap<String, Map<String, String>>();
        Map<String, String> cpu = new HashMap<String, String>();
        for (String line : read("/proc/cpuinfo").split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                cpu.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            } else if (!cpu.isEmpty()) {
                cpus.put(String.valueOf(cpu.get("physical id")), cpu);
                cpu = new HashMap<String, String>();
            }
        }
        int handle = 4;
        for (Map.Entry<String, Map<String, String>> entry : cpus.entrySet()) {
            Map<String, String> c = entry.getValue();
            dmi.append("Handle 0x000" + handle++ + ", DMI type 4, 48 bytes\nProcessor Information\n")
                    .append("\tSocket Designation: CPU " + entry.getKey() + "\n\tFamily: " + c.get("cpu family") + "\n")
                    .append("\tManufacturer: " + c.get("vendor_id") + "\n\tVersion: " + c.get("model name") + "\n")
                    .append("\tCurrent Speed: " + Math.round(Double.parseDouble(c.get("cpu MHz"))) + " MHz\n")
                    .append("\tStatus: Populated, Enabled\n\tCore Count: " + c.get("cpu cores") + "\n\n");
        }
        return dmi.append("Handle 0x" + handle + ", DMI type 127, 4 bytes\nEnd Of Table\n").toString();
    }

    /**
     * "fdisk -l" as fdisk prints it, for the disks of /proc/partitions (names under /sys/block
     * other than loop and RAM devices) and their partitions.
     */
    String disks() throws IOException {
        StringBuilder out = new StringBuilder();
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : read("/proc/partitions").split("\n")) {
            String[] items = line.trim().split("\\s+");
            if (items.length == 4 && items[0].matches("\\d+")) {
                rows.add(items);
            }
        }
        for (String[] disk : rows) {
            String name = disk[3];
            if (!new File("/sys/block/" + name).exists() || name.matches("(loop|ram|zram).*")) {
                continue;
            }
            long bytes = Long.parseLong(disk[2]) * 1024;
            out.append("Disk /dev/" + name + ": " + bytes / (1024 * 1024 * 1024) + " GiB, " + bytes + " bytes, " + bytes / 512 + " sectors\n");
            out.append("Units: sectors of 1 * 512 = 512 bytes\n");
            boolean header = false;
            for (String[] part : rows) {
                if (part[3].startsWith(name) && !part[3].equals(name)) {
                    if (!header) {
                        out.append("\nDevice     Start       End   Sectors  Size Type\n");
                        header = true;
                    }
                    out.append("/dev/" + part[3] + " - - " + Long.parseLong(part[2]) * 2 + " - Linux\n");
                }
            }
            out.append("\n");
        }
        return out.toString();
    }

    private static Map<String, String> osRelease() throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String line : read("/etc/os-release").split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
            }
        }
        return map;
    }

    private static long firstNumber(String text) {
        return Long.parseLong(text.replaceAll("(?s)^\\D*(\\d+).*$", "$1"));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static String run(String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null;) {
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /**
     * The MAC of the first network interface that has one (not the loopback).
     */
    private static String mac() throws IOException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = ni.getHardwareAddress();
            if (mac != null && mac.length == 6 && ni.isUp()) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        }
        return "00:00:00:00:00:00";
    }

    private String post(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(_server + "/AgentServlet.hd").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        if (conn.getResponseCode() != 200) {
            throw new IOException("AgentServlet.hd answered " + conn.getResponseCode());
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder answer = new StringBuilder();
        for (String line; (line = reader.readLine()) != null;) {
            answer.append(line);
        }
        return answer.toString();
    }

    private static void log(String text) {
        System.out.println("[agent stand-in] " + text);
    }
}
