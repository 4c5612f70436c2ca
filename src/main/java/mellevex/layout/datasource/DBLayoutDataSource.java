package mellevex.layout.datasource;

import mellevex.imsession.IMSession;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a layout from the records of an entry. While a part repeats over a table, the
 * record set by setCurrent is the table's current one; else its first.
 */
public class DBLayoutDataSource extends LayoutDataSource
{
	private final DBLDSEntry m_entry;
	private final Map<String, DBLDSRecord> m_current = new HashMap<String, DBLDSRecord>();

	public DBLayoutDataSource(IMSession session, DBLDSEntry entry)
	{
		super(session);
		m_entry = entry;
	}

	public DBLDSEntry getEntry()
	{
		return m_entry;
	}

	public void setCurrent(DBLDSRecord record)
	{
		m_current.put(record.m_stable, record);
	}

	private DBLDSRecord current(String table)
	{
		DBLDSRecord r = m_current.get(table);
		if (r != null && !r.isDeleted())
			return r;
		List<DBLDSRecord> list = m_entry.getRecords(table);
		return list.isEmpty() ? null : list.get(0);
	}

	/** the table of the records the table's records are joined to, or null */
	public String getParentOf(String table)
	{
		DBLDSRecord r = current(table);
		return r == null || r.getParent() == null ? null : r.getParent().m_stable;
	}

	/** the ID values of the table's current record, or null */
	public List<String> getIDFieldVals(String table)
	{
		DBLDSRecord r = current(table);
		return r == null ? null : r.m_rowID;
	}

	public Object getValue(FieldPointer field)
	{
		DBLDSRecord r = current(field.m_source.m_stable);
		return r == null ? null : r.getValue(field.m_sfieldID);
	}

	public boolean isEditable(FieldPointer field)
	{
		return current(field.m_source.m_stable) != null;
	}

	public String getFormInputName(FieldPointer field)
	{
		return new FieldInstancePointer(field.m_source.m_stable, getIDFieldVals(field.m_source.m_stable), field.m_sfieldID).composeFormInputName();
	}

	public int getRepeatPointer(SourcePointer source)
	{
		return m_entry.getRecords(source.m_stable).indexOf(current(source.m_stable));
	}

	public int getRepeatCount(SourcePointer source)
	{
		return m_entry.getRecords(source.m_stable).size();
	}
}
