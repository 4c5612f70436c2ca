package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A logger in the manner of syslog: a message of a level (0 emergency .. 7 debug) is written to
 * standard error with the name and facility when its level is at most LOG_LEVEL.
 */
public class Syslog
{
	private final String m_name;
	private final String m_facility;

	public Syslog(String name, int option, String facility)
	{
		m_name = name;
		m_facility = facility;
	}

	public void syslog(int level, String message)
	{
		String max = IMEnvBase.getEnv("LOG_LEVEL");
		if (max != null && level > Integer.parseInt(max.trim()))
			return;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		System.err.println(time + " " + m_facility + "." + level + " " + m_name + ": " + message);
	}
}
