package com.allarel.task;

import com.allarel.web.common.HarddiskCheckTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks disks with chkdsk: the volume the tool names (1 is c:, 2 is d:...) or, for all volumes,
 * each volume the agent passes in args.
 */
public class TaskHarddiskCheck extends CmdTask {
    private HarddiskCheckTool _harddiskCheckTool;

    public TaskHarddiskCheck() {
    }

    public TaskHarddiskCheck(String taskName) {
        setTaskName(taskName);
    }

    public HarddiskCheckTool getHarddiskCheckTool() {
        return _harddiskCheckTool;
    }

    public void setHarddiskCheckTool(HarddiskCheckTool harddiskCheckTool) {
        _harddiskCheckTool = harddiskCheckTool;
    }

    /**
     * args: the volumes of the computer (e.g. "c:"), used when all volumes are checked. /F fixes
     * errors, /I /C make the check quick, /V is verbose.
     */
    @Override
    public List<CommandLine> getCommandLines(double osVersion, String... args) {
        List<String> volumes = new ArrayList<String>();
        int index = _harddiskCheckTool.getVolumeIndex();
        if (index == HarddiskCheckTool.ALL_VOLUMES) {
            for (String volume : args) {
                volumes.add(volume);
            }
        } else {
            volumes.add((char) ('c' + index - HarddiskCheckTool.START_VOLUME_INDEX) + ":");
        }
        List<CommandLine> lines = new ArrayList<CommandLine>();
        for (String volume : volumes) {
            CommandLine line = new CommandLine();
            line.setExe("chkdsk");
            line.addParam(volume);
            if (_harddiskCheckTool.isFixErrors()) {
                line.addParam("/F");
            }
            if (_harddiskCheckTool.isQuickCheck()) {
                line.addParam("/I");
                line.addParam("/C");
            }
            if (_harddiskCheckTool.isVerboseMode()) {
                line.addParam("/V");
            }
            lines.add(line);
        }
        return lines;
    }
}
