package com.allarel.server.file;

import com.allarel.server.ServerConfig;
import com.allarel.web.client.DesktopCustomer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * The files of a customer on the server: the agent installer it hands out is a copy of the
 * server's (agent/agent_installer.exe), put in customers/&lt;id&gt;/agent/.
 */
public class CustomerFileOperator {
	public static void createAgentInstallFile(DesktopCustomer customer) throws IOException {
		File installer = new File(ServerConfig.getInstance().getAgentDir(), "agent_installer.exe");
		File target = new File(ServerConfig.getInstance().getAgentFile(customer.getId()));
		target.getParentFile().mkdirs();
		if (installer.exists()) {
			FileUtils.copyFile(installer, target);
		}
	}
}
