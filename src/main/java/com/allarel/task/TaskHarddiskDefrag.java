/*
 * Turns a defragmenter tool's settings into the single defrag command line an agent runs.
 * getCommandLines ignores osVersion and args. It reads only the tool's volume and three flags, and
 * adds each switch only when its flag is true.
 */
package com.allarel.task;

import com.allarel.web.common.HarddiskDefragmenterTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Defragments the tool's volume (e.g. "c:") with defrag: -a only analyses it, -f forces the
 * defragmentation, -v is verbose.
 */
public class TaskHarddiskDefrag extends CmdTask {
    private String _toolName;
    private HarddiskDefragmenterTool _systemTool;

    public void setToolName(String toolName) {
        _toolName = toolName;
    }

    public HarddiskDefragmenterTool getSystemTool() {
        return _systemTool;
    }

    public void setSystemTool(HarddiskDefragmenterTool systemTool) {
        _systemTool = systemTool;
    }

    @Override
    public List<CommandLine> getCommandLines(double osVersion, String... args) {
        CommandLine line = new CommandLine();
        line.setExe("defrag");
        // The volume always comes first. A null systemTool throws a NullPointerException here, and
        // a null volume is stored as a null parameter, which toString prints as "null".
        line.addParam(_systemTool.getVolume());
        if (_systemTool.isAnalyzeDefragmentationLevel()) {
            line.addParam("-a");
        }
        if (_systemTool.isForceDefragmentation()) {
            line.addParam("-f");
        }
        if (_systemTool.isVerboseMode()) {
            line.addParam("-v");
        }
        // For example, volume "c:" with analyse and verbose set gives "defrag c: -a -v". The
        // returned list always holds exactly one line.
        List<CommandLine> lines = new ArrayList<CommandLine>();
        lines.add(line);
        return lines;
    }
}
