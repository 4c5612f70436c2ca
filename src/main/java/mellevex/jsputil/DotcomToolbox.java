package mellevex.jsputil;

import mellevex.imsession.IMEnvBase;

/**
 * Helpers of the peer (dotcom) pages.
 */
public class DotcomToolbox
{
	/** the system's tables, by their settings */
	public static final String[] m_tables;

	static
	{
		String[] keys = { "ENVTBL", "GROUPSTBL", "USERTBL", "DEVICECATTBL", "DOCTYPETBL", "ACCESSTBL", "STUDYTBL", "OBJECTTBL", "REPORTTBL", "ARCHIVETBL", "MSGFLOWTBL" };
		m_tables = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			m_tables[i] = IMEnvBase.getEnv(keys[i]);
	}
}
