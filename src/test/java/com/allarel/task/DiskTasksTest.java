/*
 * Configures the web tools for a disk check and a defragmentation, hands each to its task, and
 * compares the command lines the tasks build for a Windows version number and, for the check, the
 * computer's volumes.
 */
package com.allarel.task;

import static org.junit.Assert.assertEquals;

import com.allarel.web.common.HarddiskCheckTool;
import com.allarel.web.common.HarddiskDefragmenterTool;

import java.util.List;

import org.junit.Test;

/**
 * The command lines the disk tasks give the agents.
 */
public class DiskTasksTest {
    @Test
    public void diskCheckRunsOnTheChosenVolumeOrOnEachVolumeOfTheComputer() {
        HarddiskCheckTool tool = new HarddiskCheckTool();
        // Volume index 2 yields d: even though the volumes passed are c: and e:, so the chosen
        // drive does not come from that list.
        tool.setVolumeIndex(2);
        tool.setFixErrors(true);
        tool.setQuickCheck(true);
        TaskHarddiskCheck check = new TaskHarddiskCheck("Hard Disk Check");
        check.setHarddiskCheckTool(tool);
        // Fixing errors adds /F and the quick check adds both /I and /C, in that order.
        assertEquals("chkdsk d: /F /I /C", check.getCommandLines(5.1, "c:", "e:").get(0).toString());

        tool.setVolumeIndex(HarddiskCheckTool.ALL_VOLUMES);
        tool.setFixErrors(false);
        tool.setQuickCheck(false);
        tool.setVerboseMode(true);
        // ALL_VOLUMES yields one line per volume passed, and verbose mode alone adds /V.
        List<CommandLine> lines = check.getCommandLines(5.1, "c:", "e:");
        assertEquals(2, lines.size());
        assertEquals("chkdsk e: /V", lines.get(1).toString());
    }

    @Test
    public void defragmentationAnalysesOrForcesAsAsked() {
        HarddiskDefragmenterTool tool = new HarddiskDefragmenterTool();
        tool.setVolume("c:");
        tool.setAnalyzeDefragmentationLevel(true);
        TaskHarddiskDefrag defrag = new TaskHarddiskDefrag();
        defrag.setSystemTool(tool);
        // Analysis adds -a; with analysis off and force on the switch becomes -f, so only one of
        // the two shows.
        assertEquals("defrag c: -a", defrag.getCommandLines(6.1).get(0).toString());
        tool.setAnalyzeDefragmentationLevel(false);
        tool.setForceDefragmentation(true);
        assertEquals("defrag c: -f", defrag.getCommandLines(6.1).get(0).toString());
    }
}
