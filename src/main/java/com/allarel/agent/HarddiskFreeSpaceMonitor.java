package com.allarel.agent;

import com.allarel.util.ProcessUtils;
import com.allarel.alert.Alert;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Raises an alert only when free space crosses the threshold, in either direction, not on every
 * run spent below it.
 */
public class HarddiskFreeSpaceMonitor implements Runnable, Serializable {
    private static Logger _logger = Logger.getLogger(HarddiskFreeSpaceMonitor.class.getName());
    private int _threashold;

    public HarddiskFreeSpaceMonitor(int threshold) {
        _threashold = threshold;
    }

    /**
     * The new flag is saved before the alert is queued, so the next run reads the updated state.
     */
    private void process(boolean isAlarm, float f) throws IOException {
        AgentConfig.getInstance().setDiskSpaceWarning(String.valueOf(isAlarm));
        AgentConfig.getInstance().save();

        Alert alert = new Alert();
        alert.setType(0);
        // The cast truncates, so 15.9% is reported as 15%.
        alert.setComments("Hard disk's free space is " + (int) f + "%, and threshold is " + _threashold + "%.");
        alert.setAgentID(AgentConfig.getInstance().getAgentID());
        alert.setSeverity(0);
        alert.setTimestamp(new Date());
        Alerter.getInstance().addAlert(alert);
    }

    public void run() {
        String[] cmd = {"cscript", "//nologo", "./scripts/disk_free_percentage.vbs"};
        try {
            boolean warning = Boolean.valueOf(AgentConfig.getInstance().getDiskSpaceWarning());
            String out = ProcessUtils.getOutputs(cmd);
            out = out.replace("\n", "");

            // The script prints a fraction. Output 0.153 becomes 15.3, which is compared against a
            // threshold in percent.
            float f = Float.parseFloat(out) * 100;
            // The stored flag makes this edge-triggered. Dropping below the threshold passes true
            // once, and recovering passes false once.
            if (f < _threashold) {
                if (!warning) {
                    process(!warning, f);
                }
            } else {
                if (warning) {
                    process(!warning, f);
                }
            }
        } catch (IOException e) {
            _logger.log(Level.SEVERE, "error occurred", e);
        }

    }
}
