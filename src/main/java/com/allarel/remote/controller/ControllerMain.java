package com.allarel.remote.controller;

import com.allarel.remote.controller.ui.Controller;

import java.net.URL;

import javax.swing.JApplet;

public class ControllerMain extends JApplet {
    /**
     * Static, so every applet instance in this class loader and every start call share one
     * controller.
     */
    static Controller _controller;

    public void start() {
        doStart();
    }

    private void doStart() {
        // The browser may call start again. A session that is still running is kept instead of
        // opening a second one.
        if (_controller != null && _controller.isRunning()) {
            return;
        }
        if (_controller != null) {
            _controller.stop();
        }

        URL url = getCodeBase();
        String urlstr = url.toString();
        urlstr += "/RemoteImageServlet.hd";

        String agentID = getParameter("id");
        String color = getParameter("color");
        String interval = getParameter("interval");
        // Missing parameters default to interval 100 and colour on. An empty colour string also
        // counts as missing.
        if (interval == null) {
            interval = "100";
        }

        if (color == null || color.length() == 0) {
            color = "true";
        }

        int intervalMs = 100;
        try {
            intervalMs = Integer.parseInt(interval);
        } catch (NumberFormatException ex) {
            // A non-numeric interval falls back to the default.
        }

        doIt(urlstr, agentID, Boolean.valueOf(color), intervalMs);
    }

    public void destroy() {
        if (_controller != null)
        _controller.stop();
    }

    /**
     * Arguments: the server's address (e.g. http://127.0.0.1:8080/desktop), the agent ID, and
     * optionally the interval in milliseconds (400).
     */
    public static void main(String[] args) {
        doIt(args[0] + "/RemoteImageServlet.hd", args[1], true, args.length > 2 ? Integer.parseInt(args[2]) : 400);
    }

    private static void doIt(String url, String sessionID, boolean isColor, int interval) {
        try {
            Controller controller = new Controller();
            // Assigned before start, so the field refers to the new controller even if start
            // throws.
            _controller = controller;
            controller.start(url, sessionID, isColor, interval);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Controller getController(){
        return _controller;
    }
}
