package mellevex.layout.datasource.pointer;

import java.util.List;

/**
 * Points at a record: its table and the values of its ID fields.
 */
public class RecordPointer
{
	private final String m_stable;
	private final List<String> m_rowIDs;

	public RecordPointer(String table, List<String> rowIDs)
	{
		m_stable = table;
		m_rowIDs = rowIDs;
	}

	/** "table~id1,id2", each part URL-encoded */
	public String encode()
	{
		return SourcePointer.join(m_stable, String.join(",", m_rowIDs));
	}
}
