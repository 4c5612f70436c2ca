/*
 * Identifies a field by its table, wrapped in a SourcePointer, and its field id; equals and
 * hashCode both compare the two, so pointers work as hash keys.
 */
package mellevex.layout.datasource.pointer;

/**
 * Points at a field of a source, e.g. ("addendum", "author").
 */
public class FieldPointer
{
	public final SourcePointer m_source;
	public final String m_sfieldID;

	public FieldPointer(String table, String fieldID)
	{
		m_source = new SourcePointer(table);
		m_sfieldID = fieldID;
	}

	/**
	 * Makes a new SourcePointer from the other's table name.
	 */
	public FieldPointer(FieldPointer other)
	{
		this(other.m_source.m_stable, other.m_sfieldID);
	}

	public boolean equals(Object o)
	{
		return o instanceof FieldPointer && m_source.equals(((FieldPointer) o).m_source) && m_sfieldID.equals(((FieldPointer) o).m_sfieldID);
	}

	public int hashCode()
	{
		return m_source.hashCode() * 31 + m_sfieldID.hashCode();
	}
}
