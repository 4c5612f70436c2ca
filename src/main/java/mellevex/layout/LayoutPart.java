package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.Properties;

/**
 * A part of a page layout (a group, a macro), with the properties the layout file gives it: "id",
 * "type" (e.g. "external"), "repeat" (the table whose records a part repeats over) and the
 * part's own ones.
 */
public abstract class LayoutPart
{
	public static final OperatingMode VIEWING = OperatingMode.VIEWING;
	public static final OperatingMode EDITING = OperatingMode.EDITING;

	private final LayoutPart m_parent;
	private final Properties m_properties = new Properties();

	public LayoutPart(LayoutPart parent)
	{
		m_parent = parent;
	}

	public LayoutPart getParent()
	{
		return m_parent;
	}

	public String getProperty(String name)
	{
		return m_properties.getProperty(name);
	}

	public void setProperty(String name, String value)
	{
		m_properties.setProperty(name, value);
	}

	public String getID()
	{
		return getProperty("id");
	}

	/** checks and takes over the properties */
	public abstract void checkProperties() throws IMException;

	public abstract void init() throws IMException;

	/** checks where the part stands in the layout */
	public void check() throws IMException
	{
	}

	public abstract String getHtml(String indent, OperatingMode mode, LayoutDataSource data, String shtmlID);

	public boolean isVisible(OperatingMode mode, LayoutDataSource data)
	{
		return true;
	}

	/** true when this part or one it stands in is of the type */
	public boolean isInType(String type)
	{
		for (LayoutPart p = this; p != null; p = p.getParent())
			if (type.equals(p.getProperty("type")))
				return true;
		return false;
	}

	/** the source this part repeats over: the nearest "repeat" table, or null */
	public SourcePointer getRepeatingType()
	{
		for (LayoutPart p = this; p != null; p = p.getParent())
			if (p.getProperty("repeat") != null)
				return new SourcePointer(p.getProperty("repeat"));
		return null;
	}

	public String indent(String indent)
	{
		return indent + "  ";
	}

	public String unIndent(String indent)
	{
		return indent.length() >= 2 ? indent.substring(2) : "";
	}
}
