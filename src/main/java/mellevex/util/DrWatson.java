package mellevex.util;

/**
 * A problem report for the administrator: an id (a report of the same id replaces the last),
 * a severity, a count of hours to keep it (0: until cleared) and the message.
 */
public class DrWatson
{
	private final String m_id;
	private final int m_severity;
	private final int m_keepHours;
	private final String m_message;

	public DrWatson(String id, int severity, int keepHours, String message)
	{
		m_id = id;
		m_severity = severity;
		m_keepHours = keepHours;
		m_message = message;
	}

	public String toString()
	{
		return "[" + m_id + "] severity " + m_severity + (m_keepHours > 0 ? ", " + m_keepHours + "h" : "") + ": " + m_message;
	}
}
