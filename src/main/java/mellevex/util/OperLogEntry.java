package mellevex.util;

import java.util.EnumMap;
import java.util.Map;

/**
 * An entry of the operations log: what was done (the operation) on what level, and by whom on
 * what, e.g. "STUDY purge USER=system STUDY=1.2.3 PNAME=Doe^John MODALITY=CT".
 */
public class OperLogEntry
{
	public enum LEVEL { STUDY }

	public enum FIELD { USER, STUDY, PNAME, MODALITY }

	private final LEVEL m_level;
	private final String m_operation;
	private final Map<FIELD, String> m_fields = new EnumMap<FIELD, String>(FIELD.class);

	public OperLogEntry(LEVEL level, String operation)
	{
		m_level = level;
		m_operation = operation;
	}

	public void setField(FIELD field, String value)
	{
		m_fields.put(field, value);
	}

	public void log(Syslog log, int priority)
	{
		StringBuilder b = new StringBuilder(m_level + " " + m_operation);
		for (Map.Entry<FIELD, String> e : m_fields.entrySet())
			b.append(' ').append(e.getKey()).append('=').append(e.getValue());
		log.syslog(priority, b.toString());
	}
}
