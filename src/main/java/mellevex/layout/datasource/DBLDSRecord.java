package mellevex.layout.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A record of a layout's data: its table, the values of its ID fields, its field values, the
 * record it belongs to and the records joined to it.
 */
public class DBLDSRecord
{
	public final String m_stable;
	public List<String> m_rowID;
	final DBLDSRecord m_parent;
	final List<DBLDSRecord> m_children = new ArrayList<DBLDSRecord>();
	private final Map<String, String> m_values = new HashMap<String, String>();
	private boolean m_deleted = false;
	private boolean m_changed = false;

	public DBLDSRecord(String table, List<String> rowID, DBLDSRecord parent)
	{
		m_stable = table;
		m_rowID = rowID;
		m_parent = parent;
		if (parent != null)
			parent.m_children.add(this);
	}

	public DBLDSRecord getParent()
	{
		return m_parent;
	}

	public String getValue(String field)
	{
		return m_values.get(field);
	}

	public void setValue(String field, String value)
	{
		m_values.put(field, value);
		m_changed = true;
	}

	/** sets the ID values; the record counts as changed */
	public void setID(List<String> rowID)
	{
		m_rowID = rowID;
		m_changed = true;
	}

	public void setDeleted()
	{
		m_deleted = true;
	}

	public boolean isDeleted()
	{
		return m_deleted;
	}

	public boolean isChanged()
	{
		return m_changed;
	}

	public String toString()
	{
		return m_stable + m_rowID + m_values;
	}
}
