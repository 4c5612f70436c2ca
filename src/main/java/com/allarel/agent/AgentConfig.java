/*
 * Keeps the agent's settings in agent.properties, a path resolved against the process's working
 * folder. getInstance builds one shared instance on its first call, and that instance's
 * constructor loads the file when it exists. The getters then read the loaded values with
 * defaults. setDiskSpaceWarning changes only what is in memory until save writes every property
 * back over the file.
 */
package com.allarel.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The settings of the agent on this computer, kept in agent.properties in its working folder:
 * its agent ID (given when it registered) and the state of its disk-space warning.
 */
public class AgentConfig {
    private static AgentConfig _instance;

    private final File _file = new File("agent.properties");
    private final Properties _properties = new Properties();

    /**
     * Synchronized so that threads calling at the same time share one instance. If loading throws,
     * nothing is kept, and the next call tries again.
     */
    public static synchronized AgentConfig getInstance() throws IOException {
        if (_instance == null) {
            _instance = new AgentConfig();
        }
        return _instance;
    }

    private AgentConfig() throws IOException {
        if (_file.exists()) {
            InputStream in = new FileInputStream(_file);
            try {
                _properties.load(in);
            } finally {
                in.close();
            }
        }
    }

    public long getAgentID() {
        // A missing agentID gives 0. A value that isn't a whole number makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(_properties.getProperty("agentID", "0"));
    }

    public String getDiskSpaceWarning() {
        return _properties.getProperty("diskSpaceWarning", "false");
    }

    public void setDiskSpaceWarning(String warning) {
        _properties.setProperty("diskSpaceWarning", warning);
    }

    public void save() throws IOException {
        OutputStream out = new FileOutputStream(_file);
        try {
            _properties.store(out, null);
        } finally {
            out.close();
        }
    }
}
