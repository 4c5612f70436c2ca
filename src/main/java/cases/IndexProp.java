package cases;

import java.util.ArrayList;
import java.util.List;

/**
 * An index as SqlTables compares it: its name, type (UNIQUE or INDEX) and columns in order.
 * Two indexes are equal when type and columns are, whatever their names.
 */
public class IndexProp
{
	private String m_name = "";
	private String m_type = "INDEX";
	private final List<String> m_columns = new ArrayList<String>();
	private boolean m_matched = false;

	public void addColumn(String column)
	{
		m_columns.add(column.trim().toUpperCase());
	}

	/** a null type is a plain INDEX */
	public void setType(String type)
	{
		m_type = type == null ? "INDEX" : type.trim().toUpperCase();
	}

	public String getType()
	{
		return m_type;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	/** the columns, comma-separated */
	public String getColumns()
	{
		return String.join(",", m_columns);
	}

	public boolean isMatched()
	{
		return m_matched;
	}

	public void setMatched(boolean matched)
	{
		m_matched = matched;
	}

	public boolean equals(Object o)
	{
		return o instanceof IndexProp && m_type.equals(((IndexProp) o).m_type) && m_columns.equals(((IndexProp) o).m_columns);
	}

	public int hashCode()
	{
		return m_columns.hashCode();
	}
}
