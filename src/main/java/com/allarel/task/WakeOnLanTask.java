/*
 * Command task whose single command line runs the mc-wol.exe tool with the MAC given to setMac as
 * its only argument.
 */
package com.allarel.task;

import java.util.ArrayList;
import java.util.List;

public class WakeOnLanTask extends CmdTask {
	private static final String EXECUTE_PATH = "${AGENT_HOME}/tools/";
	private String _mac;

	public void setMac(String mac){
		_mac = mac;
	}
	
	@Override
	public List<CommandLine> getCommandLines(double osVersion, String... args) {
		ArrayList<CommandLine> lines = new ArrayList<CommandLine>();
		CommandLine line = new CommandLine();
		// Quoted so a path with spaces stays one token.
		line.setExe("\"${AGENT_HOME}/tools/mc-wol.exe\"");
		line.addParam(_mac);
		lines.add(line);
		return	lines;
	}
}
