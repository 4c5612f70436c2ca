package mellevex.taskd;

/**
 * The duplicate id of a collapsible task, with a scope (0: the whole daemon).
 */
public class TaskDuplicate
{
	private final String m_id;
	private final int m_scope;

	public TaskDuplicate(String id, int scope)
	{
		m_id = id;
		m_scope = scope;
	}

	public boolean equals(Object o)
	{
		return o instanceof TaskDuplicate && m_id.equals(((TaskDuplicate) o).m_id) && m_scope == ((TaskDuplicate) o).m_scope;
	}

	public int hashCode()
	{
		return m_id.hashCode() + m_scope;
	}
}
