package mellevex.taskd;

import java.util.Properties;

/**
 * What a script learns of the job that runs it (e.g. JOB, the job's id); it hands this on to
 * the requests it makes for the job.
 */
public class IMScriptContext
{
	private final Properties m_context = new Properties();

	public void setProperty(String name, String value)
	{
		m_context.setProperty(name, value);
	}

	public void addJobContextTo(Properties props)
	{
		props.putAll(m_context);
	}
}
