package mellevex.layout.datasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The records of one entry (e.g. a study with its reports and addenda) as a tree under its root
 * record. Records added here get negative ID values until they are stored.
 */
public class DBLDSEntry
{
	private final DBLDSRecord m_root;
	private int m_added = 0;

	public DBLDSEntry(DBLDSRecord root)
	{
		m_root = root;
	}

	/** all records of the table that aren't deleted, in tree order */
	public List<DBLDSRecord> getRecords(String table)
	{
		List<DBLDSRecord> list = new ArrayList<DBLDSRecord>();
		collect(m_root, table, list);
		return list;
	}

	private static void collect(DBLDSRecord r, String table, List<DBLDSRecord> list)
	{
		if (r.isDeleted())
			return;
		if (r.m_stable.equals(table))
			list.add(r);
		for (DBLDSRecord c : r.m_children)
			collect(c, table, list);
	}

	/** the record of the table with the ID values, or null */
	public DBLDSRecord getRecord(String table, List rowIDs)
	{
		for (DBLDSRecord r : getRecords(table))
			if (r.m_rowID.equals(rowIDs))
				return r;
		return null;
	}

	/** a new record of the table joined to the parent */
	public DBLDSRecord addRecord(String table, DBLDSRecord parent)
	{
		return new DBLDSRecord(table, Collections.singletonList(String.valueOf(--m_added)), parent);
	}
}
