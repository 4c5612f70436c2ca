package com.allarel.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleans up the disks with the Windows disk clean-up: cleanmgr runs clean-up set 1, the places
 * the clean-up form lists. The task has no options.
 */
public class TaskHarddiskClean extends CmdTask {
    private String _toolName;

    public void setToolName(String toolName) {
        _toolName = toolName;
    }

    @Override
    public List<CommandLine> getCommandLines(double osVersion, String... args) {
        CommandLine line = new CommandLine();
        line.setExe("cleanmgr");
        line.addParam("/sagerun:1");
        List<CommandLine> lines = new ArrayList<CommandLine>();
        lines.add(line);
        return lines;
    }
}
