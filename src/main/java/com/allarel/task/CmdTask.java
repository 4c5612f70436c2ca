package com.allarel.task;

import java.util.List;

/**
 * A task that an agent carries out by running command lines.
 */
public abstract class CmdTask extends Task {
    /**
     * The command lines an agent runs for this task on a Windows version (osVersion, e.g. 5.1);
     * args are the caller's extra values.
     */
    public abstract List<CommandLine> getCommandLines(double osVersion, String... args);
}
