package mellevex.layout.datasource.pointer;

/**
 * Points at a source of a layout's data: a table.
 */
public class SourcePointer
{
	public final String m_stable;

	public SourcePointer(String table)
	{
		m_stable = table;
	}

	public boolean equals(Object o)
	{
		return o instanceof SourcePointer && m_stable.equals(((SourcePointer) o).m_stable);
	}

	public int hashCode()
	{
		return m_stable.hashCode();
	}

	/** the parts joined by "~", each URL-encoded so that it holds no "~" */
	static String join(String... parts)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			b.append(i == 0 ? "" : "~").append(mellevex.util.Helper.URLEncode(parts[i]));
		return b.toString();
	}
}
