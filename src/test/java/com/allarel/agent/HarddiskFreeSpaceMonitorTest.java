/*
 * Runs HarddiskFreeSpaceMonitor once per free share written to a file, then drains the alerts the
 * shared Alerter collected for that run. The expected sequence raises an alert only when the share
 * crosses the threshold, in either direction, while AgentConfig's disk-space warning flag records
 * which side of the threshold the share is on.
 */
package com.allarel.agent;

import static org.junit.Assert.assertEquals;

import com.allarel.alert.Alert;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The free-space monitor as the agent runs it, with the cscript of src/test/bin on the PATH
 * (pom.xml) printing the free share the test sets.
 */
public class HarddiskFreeSpaceMonitorTest {
    /**
     * Writes the share as a single line, runs the monitor once and takes whatever alerts that run
     * raised.
     */
    private List<Alert> runWithFree(HarddiskFreeSpaceMonitor monitor, String free) throws Exception {
        Files.write(new File("target/disk-free.txt").toPath(), (free + "\n").getBytes("UTF-8"));
        monitor.run();
        return Alerter.getInstance().takeAlerts();
    }

    @After
    public void dropSettings() {
        new File("agent.properties").delete();
    }

    @Test
    public void alertsOnceWhenTheFreeSpaceCrossesTheThresholdEitherWay() throws Exception {
        // AgentConfig and Alerter are shared singletons, so the test starts from the not-warned
        // state and empties leftover alerts before counting.
        AgentConfig.getInstance().setDiskSpaceWarning("false");
        Alerter.getInstance().takeAlerts();
        HarddiskFreeSpaceMonitor monitor = new HarddiskFreeSpaceMonitor(20);

        assertEquals(0, runWithFree(monitor, "0.5").size());
        List<Alert> alerts = runWithFree(monitor, "0.159");
        assertEquals(1, alerts.size());
        // A share of 0.159 shows as 15%, so the percent is truncated rather than rounded.
        assertEquals("Hard disk's free space is 15%, and threshold is 20%.", alerts.get(0).getComments());
        assertEquals("true", AgentConfig.getInstance().getDiskSpaceWarning());
        // still below: no second alert
        assertEquals(0, runWithFree(monitor, "0.1").size());
        alerts = runWithFree(monitor, "0.25");
        assertEquals(1, alerts.size());
        assertEquals("Hard disk's free space is 25%, and threshold is 20%.", alerts.get(0).getComments());
        assertEquals("false", AgentConfig.getInstance().getDiskSpaceWarning());
        // A share equal to the threshold raises nothing while the flag is false, so only a share
        // under the threshold counts as below.
        assertEquals(0, runWithFree(monitor, "0.2").size());
    }
}
