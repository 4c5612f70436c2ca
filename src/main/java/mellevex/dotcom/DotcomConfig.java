package mellevex.dotcom;

import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

/**
 * The peers of this server, from the file DOTCOM_CONFIG: "&lt;device&gt;.url=http://host:port"
 * gives a peer's address, "&lt;device&gt;.via=&lt;device&gt;" the neighbour through which a
 * device that isn't reached directly is reached.
 */
public class DotcomConfig
{
	private final IMProperties m_config = new IMProperties();

	public static DotcomConfig getConfig()
	{
		DotcomConfig config = new DotcomConfig();
		config.m_config.recRead(IMEnvBase.getEnv("DOTCOM_CONFIG"));
		return config;
	}

	/** the neighbour to talk to for the device: itself when no other is named */
	public String getServerNameTowards(String device)
	{
		return m_config.getProperty(device + ".via", device);
	}

	/** the base URL of a neighbour, or null when it isn't configured */
	public String getAddress(String device)
	{
		return m_config.getProperty(device + ".url");
	}
}
