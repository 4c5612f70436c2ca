package mellevex.imsession;

import java.io.InputStream;
import java.util.Properties;

/**
 * The installation's settings. A name is looked up in the environment, then in the system
 * properties, then in the settings file mellevex/imsession/imenv.properties on the class path.
 * A value may name other settings as ${NAME}, e.g. CONF=${IM_HOME}/var/conf.
 */
public class IMEnvBase
{
	private static Properties s_settings;

	public static String getEnv(String name)
	{
		String value = System.getenv(name);
		if (value == null)
			value = System.getProperty(name);
		if (value == null)
			value = settings().getProperty(name);
		if (value == null)
			return null;
		StringBuilder out = new StringBuilder();
		int pos = 0, start;
		while ((start = value.indexOf("${", pos)) != -1 && value.indexOf('}', start) != -1)
		{
			int end = value.indexOf('}', start);
			String inner = getEnv(value.substring(start + 2, end));
			out.append(value, pos, start).append(inner == null ? "" : inner);
			pos = end + 1;
		}
		return out.append(value.substring(pos)).toString();
	}

	private static synchronized Properties settings()
	{
		if (s_settings == null)
		{
			s_settings = new Properties();
			try
			{
				InputStream in = IMEnvBase.class.getResourceAsStream("imenv.properties");
				if (in != null)
				{
					s_settings.load(in);
					in.close();
				}
			}
			catch (Exception e)
			{
				System.err.println("imenv.properties: " + e);
			}
		}
		return s_settings;
	}
}
